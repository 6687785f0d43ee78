/*
 * Shows the launcher layout and, when a button fires choose, stores that button's tag in the
 * static Player.type, then starts Player, which reads it.
 */
package com.km.house.dancingcat.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.km.house.dancingcat.R;

public class Launcher extends Activity
{
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launcher);
	}

	// Each button's tag is the type of the cat it opens.
	public void choose(View button)
	{
		// parseInt throws on a missing or non-numeric tag; the choice travels as shared static
		// state, not as an Intent extra.
		Player.type = Integer.parseInt((String)button.getTag());
		startActivity(new Intent(this, Player.class));
	}
}
