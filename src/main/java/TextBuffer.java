public final class TextBuffer {
	char[] label;
	char[][] choices;
	byte targetPanel, choiceCount, value;
	public TextBuffer() {
		// Sixteen label chars, all zero; choices stays null until assigned.
		label = new char[16];
	}
}
