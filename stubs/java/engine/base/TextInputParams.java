/*
 * Stand-in for the game engine's text request (outside code, not rebuilt): the text, caret,
 * input type and line mode the engine asks for, and what the edit field writes back.
 */
package engine.base;

public class TextInputParams {
	private String text;
	private int selection;
	private final int inputType;
	private final boolean singleLine;
	private int changes;
	private boolean cancelled;

	public TextInputParams(String text, int selection, int inputType, boolean singleLine) {
		this.text = text;
		this.selection = selection;
		this.inputType = inputType;
		this.singleLine = singleLine;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getSelection() {
		return selection;
	}

	public void setSelection(int selection) {
		this.selection = selection;
	}

	public int getInputType() {
		return inputType;
	}

	public boolean isSingleLine() {
		return singleLine;
	}

	/** The engine counts the edits it was told of. */
	public void notifyChanged() {
		changes++;
	}

	public int getChanges() {
		return changes;
	}

	public void cancel() {
		cancelled = true;
	}

	public boolean isCancelled() {
		return cancelled;
	}
}
