/*
 * Two-valued consent choice, declined or accepted, visible only inside this package.
 */
package com.braranex.android.ui.login;

enum ConsentOption {
    DECLINED,
    ACCEPTED;
}
