/*
 * Holds one PersonData for the whole process; every caller of getPersonData gets that same object,
 * so a username set anywhere is seen everywhere.
 */
package com.pelrinor.weloopbtsmartdevice.login;

/**
 * The signed-in user's data held while the app runs.
 */
public class Gdata {
    private static final PersonData sPersonData = new PersonData();

    public static PersonData getPersonData() {
        return sPersonData;
    }

    public static class PersonData {
        private String username;

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }
    }
}
