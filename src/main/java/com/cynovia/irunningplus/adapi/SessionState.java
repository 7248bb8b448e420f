/*
 * Maps each state to a private category, and the two query methods compare only that category.
 */
package com.cynovia.irunningplus.adapi;

/**
 * Login states of Session and ADSession. Each belongs to one category, so callers can test for open or closed
 * without listing every state.
 */
public enum SessionState {
    CREATED             (Category.CREATED_CATEGORY),
    OPENING             (Category.CREATED_CATEGORY),
    OPENED              (Category.OPENED_CATEGORY),
    CLOSED_LOGIN_FAILED (Category.CLOSED_CATEGORY),
    CLOSED              (Category.CLOSED_CATEGORY),
    EXPIRED             (Category.CLOSED_CATEGORY);

    /**
     * EXPIRED and CLOSED_LOGIN_FAILED count as closed. OPENING counts as neither open nor closed.
     */
    public boolean isOpened() { return (category == Category.OPENED_CATEGORY); }
    /**
     * CREATED counts as neither open nor closed either, so isClosed() returning false does not
     * mean a session is open.
     */
    public boolean isClosed() { return (category == Category.CLOSED_CATEGORY); }

    private enum Category {
        CREATED_CATEGORY,
        OPENED_CATEGORY,
        CLOSED_CATEGORY
    }

    private final Category category;
    /**
     * Each constant's category is fixed where the constant is declared.
     */
    SessionState(Category category) { this.category = category; }

};
