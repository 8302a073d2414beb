/*
 * Parses the list of sign-in types a build offers.
 */
package com.dalterex.app.core.modules.base.model;

import app.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The sign-in types a build offers, from account_types in custom_build.properties
 * ("/"-separated, e.g. "phone/email/wechat").
 */
public class AccountType {
    public List<String> types = new ArrayList<>();

    /**
     * A missing or empty value gives an AccountType with no types.
     */
    public static AccountType parses(String value) {
        AccountType accountType = new AccountType();
        if (!StringUtils.isEmpty(value)) {
            // Order and duplicates are kept. An empty segment stays in the middle ("phone//email"
            // gives three entries), but a trailing slash adds none.
            accountType.types.addAll(Arrays.asList(value.split("/")));
        }
        return accountType;
    }
}
