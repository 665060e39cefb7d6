/*
 * Intent subclass with no members; its content is carried in extras.
 */
package com.valletro.android.dm.model;

import android.content.Intent;

public class Response extends Intent {

}
