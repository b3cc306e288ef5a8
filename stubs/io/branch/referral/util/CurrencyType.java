/* Stand-in for Branch's currency codes. */
package io.branch.referral.util;

public enum CurrencyType {
    USD, EUR, CNY, GBP, JPY, AUD, CAD, CHF, HKD, INR, KRW, RUB, BRL, MXN, SGD, TWD;

    /** The constant for an ISO 4217 code such as "USD", or null if there is none. */
    public static CurrencyType getValue(String code) {
        for (CurrencyType type : values()) {
            if (type.name().equals(code)) {
                return type;
            }
        }
        return null;
    }
}
