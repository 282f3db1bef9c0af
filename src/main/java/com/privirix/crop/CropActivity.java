package com.privirix.crop;

import android.app.Activity;

// SKELETON: to be written (issue 6).
public class CropActivity extends Activity {
}
