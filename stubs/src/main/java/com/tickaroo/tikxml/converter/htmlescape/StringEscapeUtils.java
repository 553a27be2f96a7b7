/*
 * Stand-in for tikxml's converter-htmlescape StringEscapeUtils (not served by any registry),
 * written from this app's caller (XmlEscapeStringConverter): XML 1.1 escaping and XML unescaping.
 */
package com.tickaroo.tikxml.converter.htmlescape;

public final class StringEscapeUtils {

  private StringEscapeUtils() {
  }

  /**
   * Escapes the five XML entities, writes the restricted control characters of XML 1.1 as
   * numeric references, and drops what XML 1.1 cannot hold at all (NUL, U+FFFE, U+FFFF and lone
   * surrogates). Null stays null.
   */
  public static String escapeXml11(String input) {
    if (input == null) {
      return null;
    }
    StringBuilder out = new StringBuilder(input.length() + 16);
    int length = input.length();
    for (int i = 0; i < length; i++) {
      char c = input.charAt(i);
      switch (c) {
        case '&': out.append("&amp;"); continue;
        case '<': out.append("&lt;"); continue;
        case '>': out.append("&gt;"); continue;
        case '"': out.append("&quot;"); continue;
        case '\'': out.append("&apos;"); continue;
        default: break;
      }
      if (Character.isHighSurrogate(c)) {
        if (i + 1 < length && Character.isLowSurrogate(input.charAt(i + 1))) {
          out.append(c).append(input.charAt(++i));
        }
        continue;
      }
      if (Character.isLowSurrogate(c) || c == '\u0000' || c == '\uFFFE' || c == '\uFFFF') {
        continue;
      }
      if (isRestricted(c)) {
        out.append("&#").append((int) c).append(';');
      } else {
        out.append(c);
      }
    }
    return out.toString();
  }

  /** The characters XML 1.1 allows only as character references. */
  private static boolean isRestricted(char c) {
    return (c >= '\u0001' && c <= '\u0008') || c == '\u000B' || c == '\u000C'
        || (c >= '\u000E' && c <= '\u001F') || (c >= '\u007F' && c <= '\u0084')
        || (c >= '\u0086' && c <= '\u009F');
  }

  /**
   * Turns the five XML entities and decimal or hexadecimal character references back into
   * characters. Anything else, including an unknown or unterminated entity, is kept as written.
   * Null stays null.
   */
  public static String unescapeXml(String input) {
    if (input == null) {
      return null;
    }
    int amp = input.indexOf('&');
    if (amp < 0) {
      return input;
    }
    StringBuilder out = new StringBuilder(input.length());
    out.append(input, 0, amp);
    int i = amp;
    int length = input.length();
    while (i < length) {
      char c = input.charAt(i);
      int semi = c == '&' ? input.indexOf(';', i + 1) : -1;
      if (semi > i + 1) {
        String name = input.substring(i + 1, semi);
        String replacement = entity(name);
        if (replacement != null) {
          out.append(replacement);
          i = semi + 1;
          continue;
        }
      }
      out.append(c);
      i++;
    }
    return out.toString();
  }

  private static String entity(String name) {
    switch (name) {
      case "amp": return "&";
      case "lt": return "<";
      case "gt": return ">";
      case "quot": return "\"";
      case "apos": return "'";
      default: break;
    }
    if (name.length() < 2 || name.charAt(0) != '#') {
      return null;
    }
    try {
      boolean hex = name.charAt(1) == 'x' || name.charAt(1) == 'X';
      int codePoint = hex
          ? Integer.parseInt(name.substring(2), 16)
          : Integer.parseInt(name.substring(1), 10);
      return Character.isValidCodePoint(codePoint) ? new String(Character.toChars(codePoint)) : null;
    } catch (NumberFormatException e) {
      return null;
    }
  }
}
