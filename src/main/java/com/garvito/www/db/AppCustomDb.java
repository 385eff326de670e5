/*
 * Stores an ActiveAndroid row in the AppCustomDb table with three string columns, a phone number,
 * a verify key and a code, named after the fields. It offers only plain getters and setters with
 * no validation, so any value, null included, is stored as given.
 */
package com.garvito.www.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "AppCustomDb")
public class AppCustomDb extends Model {
    @Column
    String  UserPhoneNum;

    public String getVerifyKey() {
        return VerifyKey;
    }

    public void setVerifyKey(String verifyKey) {
        VerifyKey = verifyKey;
    }

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    @Column
    String VerifyKey;

    @Column
    String Code;

    public String getUserPhoneNum() {
        return UserPhoneNum;
    }

    public void setUserPhoneNum(String userPhoneNum) {
        UserPhoneNum = userPhoneNum;
    }
}
