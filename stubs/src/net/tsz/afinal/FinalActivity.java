/*
 * Stand-in for afinal's FinalActivity (afinal is served by no registry): the activity base class
 * the code extends; nothing beyond Activity is used.
 */
package net.tsz.afinal;

import android.app.Activity;

public class FinalActivity extends Activity {
}
