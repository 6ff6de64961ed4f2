/*
 * Only afterTextChanged does any work. It runs after each edit and stores the whole current text,
 * not just the change.
 */
package jp.cysara.engine.android;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Copies the text typed into the name box into the name. The box's filter keeps it to five
 * characters.
 */
class InputWatcher implements TextWatcher
{
	final GameActivity activity;

	InputWatcher(GameActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		activity.nameText = s.toString();
		// defaultText is static, so the last name typed is kept on the class and outlives this
		// activity instance.
		GameActivity.defaultText = activity.nameText;
	}
}
