/*
 * Carries six descriptor values (key, title, symbol, market, description and task names), set once
 * in the constructor and read through getters.
 */
package com.valletro.dataManager;

class CacheDescriptor {
    private CharSequence key;
    private CharSequence title;
    private CharSequence symbol;
    private CharSequence market;
    private CharSequence description;
    /**
     * Package-visible and not final, unlike the other fields. getTasks hands out this same array,
     * so a caller that changes its elements changes the descriptor.
     */
    CharSequence[] tasks;

    CacheDescriptor(CharSequence key, CharSequence title, CharSequence symbol, CharSequence market, CharSequence description, CharSequence[] tasks) {
        this.key = key;
        this.title = title;
        this.symbol = symbol;
        this.market = market;
        this.description = description;
        this.tasks = tasks;
    }

    CharSequence getSymbol() {
        return this.symbol;
    }

    CharSequence getMarket() {
        return this.market;
    }

    CharSequence[] getTasks() {
        return this.tasks;
    }

    CharSequence getDescription() {
        return this.description;
    }

    CharSequence getTitle() {
        return this.title;
    }

    CharSequence getKey() {
        return this.key;
    }
}
