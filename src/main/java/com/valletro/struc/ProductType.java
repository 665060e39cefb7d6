package com.valletro.struc;

/**
 * Fixed set of product-type constants in declaration order, ending with COMMODITY.
 */
public enum ProductType {
    STOCK,
    INDEX,
    FUND,
    FUTURES,
    BOND,
    OPTIONS,
    WARRANT,
    CBBC,
    FOREX,
    COMMODITY
}
