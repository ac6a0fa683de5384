// Stand-in for the Tencent QQ SDK (com.tencent.connect.auth.QQToken), which no package registry
// serves: the token handed from Tencent.getQQToken() to UserInfo, a type only.
package com.tencent.connect.auth;

public class QQToken {
}
