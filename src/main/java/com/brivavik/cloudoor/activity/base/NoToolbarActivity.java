package com.brivavik.cloudoor.activity.base;

/**
 * An activity whose own layout fills the whole window, with no toolbar.
 */
public class NoToolbarActivity extends BaseActivity {
}
