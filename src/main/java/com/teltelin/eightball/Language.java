package com.teltelin.eightball;

/**
 * A language the app offers: its code, as kept in Prefs, and its name, as the list shows it.
 */
class Language {

    private final String code;
    private final String name;

    Language(String code, String name) {
        this.code = code;
        this.name = name;
    }

    String getCode() {
        return code;
    }

    String getName() {
        return name;
    }
}
