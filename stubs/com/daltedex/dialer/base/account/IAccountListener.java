// Stand-in for IAccountListener of the maker's account library: the account events a listener receives.
package com.daltedex.dialer.base.account;

public abstract class IAccountListener {

    public abstract void onLoginSuccess(String from);

    public abstract void onTokenUpdate(String token);

    public abstract void onLoginVerifySuccess();

    public abstract void onLoginExitByUser(String from, int resultCode);

    public abstract void onLogoutSuccess(boolean kickOff);

    public abstract void onLogoutFailed(boolean kickOff);
}
