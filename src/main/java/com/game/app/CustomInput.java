/*
 * Makes an EditText serve as a hidden text field for the engine, driven by a TextInputParams.
 * showEditor loads the input type, text, cursor and line mode from the params, makes the field
 * visible and opens the soft keyboard. After every batch edit the field copies its text and cursor
 * back into the same params object and notifies it. Back cancels the params and hides the
 * keyboard, and Done or Next only hides the keyboard. onDraw is empty, so the field paints nothing
 * itself.
 */
package com.game.app;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import engine.base.TextInputParams;

public final class CustomInput extends EditText {
	/**
	 * Null until the first showEditor call; every callback checks it before writing back.
	 */
	private TextInputParams editorState = null;
	private InputMethodManager inputMethodManager = null;

	public CustomInput(Context context) {
		super(context);
		this.inputMethodManager = ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
		setImeOptions(EditorInfo.IME_ACTION_DONE);
	}

	public CustomInput(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.inputMethodManager = ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
		setImeOptions(EditorInfo.IME_ACTION_DONE);
	}

	final void showEditor(TextInputParams params) {
		setInputType(params.getInputType());
		setVisibility(View.VISIBLE);
		requestFocus();
		editorState = params;
		String currentText = params.getText();
		int selectionStart = params.getSelection();
		setText(currentText);
		// Only a cursor inside the text is applied: for "abc", 0 to 3 are set and -1 or 4 are
		// ignored.
		if ((selectionStart >= 0) && (selectionStart <= currentText.length())) {
			setSelection(selectionStart);
		}
		setSingleLine(params.isSingleLine());
		inputMethodManager.showSoftInput(this, 0);
	}

	/**
	 * Left empty so nothing is drawn over the game view.
	 */
	protected final void onDraw(Canvas canvas) {
	}

	public final void onEditorAction(int actionCode) {
		switch (actionCode) {
		case EditorInfo.IME_ACTION_NEXT:
		case EditorInfo.IME_ACTION_DONE:
			// Done and Next fall through to the same keyboard hide, then the action still goes to
			// EditText.
			inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
		}
		super.onEditorAction(actionCode);
	}

	public final void onEndBatchEdit() {
		super.onEndBatchEdit();
		if (editorState != null) {
			// Keeps the params in step with the field: typing "ab" with the cursor at the end
			// stores text "ab" and selection 2.
			editorState.setText(getText().toString());
			editorState.setSelection(getSelectionEnd());
			editorState.notifyChanged();
		}
	}

	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed, even with no params, so it never reaches the activity while
		// this field gets keys.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			clearFocus();
			if (editorState != null) {
				editorState.cancel();
				inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public final void onWindowFocusChanged(boolean hasWindowFocus) {
		// When the params text is empty the field is cleared too, so stale text does not come back
		// with window focus.
		if ((editorState != null) && (editorState.getText().equals(""))) {
			setText("");
		}
		super.onWindowFocusChanged(hasWindowFocus);
	}
}
