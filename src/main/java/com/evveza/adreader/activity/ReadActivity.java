package com.evveza.adreader.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The reader. EvveZaApplication tells it apart from the other activities when the app goes to the
 * background.
 */
public class ReadActivity extends AppCompatActivity {
}
