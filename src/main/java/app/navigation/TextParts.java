/*
 * Collects speech text pieces, dropping null or empty strings, and joins them with no separator;
 * e.g. "Turn", "", " left" gives "Turn left".
 */
package app.navigation;

import android.text.TextUtils;

import java.util.LinkedList;
import java.util.List;

public class TextParts {

  public List<String> parts = new LinkedList<>();

  public TextParts(String... strings) {
    for (String str : strings) {
      if (!TextUtils.isEmpty(str)) {
        this.parts.add(str);
      }
    }

  }

  @Override
  public String toString() {
    if (this.parts == null) {
      return "";
    } else {
      StringBuilder to = new StringBuilder();

      for (String s : this.parts) {
        to.append(s);
      }

      return to.toString();
    }
  }
}
