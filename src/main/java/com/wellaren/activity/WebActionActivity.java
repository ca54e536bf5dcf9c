/*
 * Declares an empty activity class that adds nothing to AppCompatActivity.
 */
package com.wellaren.activity;

import android.support.v7.app.AppCompatActivity;

public class WebActionActivity extends AppCompatActivity {
}
