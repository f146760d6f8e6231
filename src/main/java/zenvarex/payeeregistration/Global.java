/*
 * Keeps one user name and password pair for the whole process. Activities cast
 * getApplicationContext() to reach it, and RegistrationActivity stamps CreatedBy from it.
 */
package zenvarex.payeeregistration;

import android.app.Application;

// The logged-in user, set by LoginActivity.
public class Global extends Application {
    private String UserName, Passsword;

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getPasssword() {
        return Passsword;
    }

    public void setPasssword(String passsword) {
        Passsword = passsword;
    }
}
