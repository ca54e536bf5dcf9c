/*
 * Declares an empty activity; the account screen starts it for conversations.
 */
package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

public class ForumConversationActivity extends AppCompatActivity {
}
