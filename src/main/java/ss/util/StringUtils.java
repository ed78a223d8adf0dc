/*
 * Wraps text at spaces to the given width; a long word is never split and sits on its own line.
 */
package ss.util;

public class StringUtils
{
	public static String wrap(String text, int width)
	{
		StringBuilder sb = new StringBuilder();
		int column = 0;
		for (String word : text.split(" ")) {
			// With width 10, "hello big world" puts "hello big" (9 columns) on one line, since
			// adding " world" would reach 15.
			if (column > 0 && column + 1 + word.length() > width) {
				sb.append('\n');
				column = 0;
			} else if (column > 0) {
				sb.append(' ');
				column++;
			}
			sb.append(word);
			int nl = word.lastIndexOf('\n');
			// After a newline inside a word, the column restarts at the characters following it.
			column = nl >= 0 ? word.length() - nl - 1 : column + word.length();
		}
		return sb.toString();
	}
}
