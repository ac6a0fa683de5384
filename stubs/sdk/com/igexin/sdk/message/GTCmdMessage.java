// Stand-in for the Getui push SDK (com.igexin.sdk), which no package registry serves:
// the result of a push command, a type only.
package com.igexin.sdk.message;

public class GTCmdMessage {
}
