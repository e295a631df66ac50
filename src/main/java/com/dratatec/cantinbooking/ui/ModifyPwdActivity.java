/*
 * Declares an activity extending CBActivity with no members of its own.
 */
package com.dratatec.cantinbooking.ui;

public class ModifyPwdActivity extends CBActivity {
}
