package com.veldenia.tgpesf3;

import android.app.Activity;
import android.os.Bundle;

// Stand-in for the game engine's screen: the engine is not part of this project, so this
// only shows layout main with its SurfaceView main_surface.
public class ScummVMActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
	}
}
