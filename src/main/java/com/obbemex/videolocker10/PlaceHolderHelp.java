package com.obbemex.videolocker10;

// SKELETON: placeholder signatures so the build compiles while this class is written; replace whole.
import com.actionbarsherlock.app.SherlockFragmentActivity;

public class PlaceHolderHelp extends SherlockFragmentActivity {
}
