package com.lanravo.api;

/**
 * Retrofit proxy object for the payment server, see {@link LanravoClient#setupTransactions}.
 */
public interface PaymentApi {
}
