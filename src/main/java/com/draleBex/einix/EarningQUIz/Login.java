/*
 * Declares an activity with no members beyond those inherited from AppCompatActivity.
 */
package com.draleBex.einix.EarningQUIz;

import android.support.v7.app.AppCompatActivity;

public class Login extends AppCompatActivity {
}
