public final class TextBuffer {
	char[] chars;
	char[][] lines;
	byte align, fontSize, spacing;
	public TextBuffer() {
		// Sixteen chars, all zero; lines stays null until assigned.
		chars = new char[16];
	}
}
