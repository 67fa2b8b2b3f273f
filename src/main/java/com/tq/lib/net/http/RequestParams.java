/*
 * Collects the parameters HttpRequestClient sends, keeping insertion order. encode turns the text
 * pairs into a query string or form body, while multipart bodies read texts and files directly.
 * putFile and addFile only forward to the three-argument put.
 */
package com.tq.lib.net.http;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Request parameters: ordered text pairs plus file parts. A key may repeat (several "imgs" parts,
 * or the items of a String[]); a null key or value is left out.
 */
public class RequestParams {

  static final class FilePart {
    final String name;
    final InputStream stream;
    final String fileName;
    final String contentType;

    FilePart(String name, InputStream stream, String fileName) {
      this.name = name;
      this.stream = stream;
      // A missing file name becomes "file", and the content type is derived from the name.
      this.fileName = fileName != null ? fileName : "file";
      this.contentType = contentTypeOf(this.fileName);
    }
  }

  final List<String[]> texts = new ArrayList<String[]>();
  final List<FilePart> files = new ArrayList<FilePart>();

  public RequestParams() {
  }

  public void put(String key, String value) {
    if (key != null && value != null) {
      // Pairs keep insertion order and duplicates, so a key added twice is sent twice.
      texts.add(new String[] {key, value});
    }
  }

  /** Each item goes out under the same key (key=a&key=b). */
  public void put(String key, String[] values) {
    // A null array adds nothing, and null items are skipped one by one through put.
    if (values != null) {
      for (String value : values) {
        put(key, value);
      }
    }
  }

  public void put(String key, InputStream stream, String fileName) {
    if (key != null && stream != null) {
      files.add(new FilePart(key, stream, fileName));
    }
  }

  public void putFile(String key, InputStream stream, String fileName) {
    put(key, stream, fileName);
  }

  public void addFile(String key, InputStream stream, String fileName) {
    put(key, stream, fileName);
  }

  boolean hasFiles() {
    return !files.isEmpty();
  }

  /** The text pairs as an application/x-www-form-urlencoded string (UTF-8). */
  String encode() {
    StringBuilder sb = new StringBuilder();
    try {
      for (String[] pair : texts) {
        if (sb.length() > 0) {
          sb.append('&');
        }
        // Keys and values go through URLEncoder, which turns a space into "+" and percent-escapes
        // reserved characters. For example, ("q", "a b&c") gives "q=a+b%26c". With no text pairs
        // the result is "".
        sb.append(URLEncoder.encode(pair[0], "UTF-8")).append('=').append(URLEncoder.encode(pair[1], "UTF-8"));
      }
    } catch (UnsupportedEncodingException e) {
      throw new IllegalStateException(e);
    }
    return sb.toString();
  }

  static String contentTypeOf(String fileName) {
    // Matches by extension, ignoring case. "PHOTO.JPG" gives image/jpeg, and "a.webp" falls
    // through to application/octet-stream.
    String lower = fileName.toLowerCase();
    if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
      return "image/jpeg";
    } else if (lower.endsWith(".png")) {
      return "image/png";
    } else if (lower.endsWith(".gif")) {
      return "image/gif";
    }
    return "application/octet-stream";
  }

  /** "k=v&k2=v2" for logging; a file part shows as key=FILE(fileName). */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    for (String[] pair : texts) {
      if (sb.length() > 0) {
        sb.append('&');
      }
      // Values are shown unencoded, and text pairs come before file parts.
      sb.append(pair[0]).append('=').append(pair[1]);
    }
    for (FilePart part : files) {
      if (sb.length() > 0) {
        sb.append('&');
      }
      sb.append(part.name).append("=FILE(").append(part.fileName).append(')');
    }
    return sb.toString();
  }
}
