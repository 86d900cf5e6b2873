package com.base.module.language;

/** The "language_service" system service: the GUI's strings in the current language. */
interface ILanguageManager {
    String getValue(int id);
    void updateLanguage();
    void updateLanguageCustomed(String language, boolean customed);
}
