/*
 * Encodes bytes as standard Base64 text with "=" padding, packing three input bytes at a time into
 * one 24-bit value and emitting four 6-bit alphabet indexes.
 */
package com.lanvolin.squirrelaccountbook.utils;

public class Base64Encoder
{
  private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
  
  public static String encode(byte[] input) {
    int len = input.length;
    StringBuffer builder = new StringBuffer(len * 3 / 2);
    
    int stringLength = len - 3;
    int lineLength = 0;
    int i = 0;
    
    // Runs while three full bytes remain, so afterwards i points at 0, 1 or 2 leftover bytes; for
    // example, len 5 leaves i at 3 with two bytes left.
    while (i <= stringLength) {
      int triple = ((input[i] & 0xFF) << 16) + ((input[(i + 1)] & 0xFF) << 8) + (input[(i + 2)] & 0xFF);
      builder.append(ALPHABET[(triple >> 18 & 0x3F)]);
      builder.append(ALPHABET[(triple >> 12 & 0x3F)]);
      builder.append(ALPHABET[(triple >> 6 & 0x3F)]);
      builder.append(ALPHABET[(triple & 0x3F)]);
      i += 3;
      
      // a space after every 15 encoded groups
      if (lineLength >= 14) {
        builder.append(" ");
        lineLength = 0;
      } else {
        lineLength++;
      }
    }
    
    // Two leftover bytes give three characters plus "=", and one byte gives two characters plus
    // "=="; zero leftover bytes add nothing, so empty input returns "".
    if (i == 0 + len - 2) {
      int remainder = ((input[i] & 0xFF) << 16) + ((input[(i + 1)] & 0xFF) << 8);
      builder.append(ALPHABET[(remainder >> 18 & 0x3F)]);
      builder.append(ALPHABET[(remainder >> 12 & 0x3F)]);
      builder.append(ALPHABET[(remainder >> 6 & 0x3F)]);
      builder.append("=");
    } else if (i == 0 + len - 1) {
      int remainder = (input[i] & 0xFF) << 16;
      builder.append(ALPHABET[(remainder >> 18 & 0x3F)]);
      builder.append(ALPHABET[(remainder >> 12 & 0x3F)]);
      builder.append("==");
    }
    return builder.toString();
  }
}
