package com.lanravo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.lanravo.userBalance.BalanceItem;
import com.lanravo.util.NumberUtils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The Class Transaction.
 */
public class Transaction implements Parcelable {

	/**
	 * Shared parser for created_at. The pattern has no zone or fraction part, so the text is read
	 * as UTC wall-clock time via the static block below.
	 */
	public static final SimpleDateFormat PARSER = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

	// Timestamps are parsed as UTC
	static {
		PARSER.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	@Expose
	private Double amount;
	@Expose
	private Double bonus_cash_amount;
	@Expose
	private String card_number;
	@Expose
	private Double cash_amount;
	@Expose
	private Double cash_balance;
	@Expose
	private String created_at;
	private Date createdAtDate;
	@Expose
	private Integer exp_month;
	@Expose
	private Integer exp_year;
	@Expose
	private String game_icon_url;
	@Expose
	private String game_id;
	@Expose
	private String id;
	@Expose
	private String incentive_id;
	@Expose
	private String match_id;
	@Expose
	private String offer_id;
	@Expose
	private String payment_id;
	@Expose
	private String prize_id;
	@Expose
	private String promo_code;
	@Expose
	private Integer security_code;
	@Expose
	private Boolean store_payment_info;
	@Expose
	private Integer ticketz_amount;
	@Expose
	private Integer ticketz_balance;
	@Expose
	private String type;
	@Expose
	private Boolean use_stored_payment_info;
	@Expose
	private String user_id;

	@Expose
	private String withdrawal_code;

	@Expose
	private Integer z_amount;
	@Expose
	private Integer z_balance;
	@Expose
	private String zip;
	@Expose
	private String state;

	public Transaction() {
	}

	/**
	 * Gets the amount.
	 * 
	 * @return the amount
	 */
	public Double getAmount() {
		return amount;
	}

	/**
	 * Gets the bonus cash amount.
	 * 
	 * @return the bonus cash amount
	 */
	public Double getBonusCashAmount() {
		return bonus_cash_amount;
	}

	/**
	 * Gets the card number.
	 * 
	 * @return the card number
	 */
	public String getCardNumber() {
		return card_number;
	}

	/**
	 * Gets the cash amount.
	 * 
	 * @return the cash amount
	 */
	public Double getCashAmount() {
		return cash_amount;
	}

	/**
	 * Gets the cash balance.
	 * 
	 * @return the cash balance
	 */
	public Double getCashBalance() {
		// Unlike the other getters, a missing balance gives 0.0 instead of null.
		return (cash_balance != null ? cash_balance.doubleValue() : 0);
	}

	/**
	 * Gets the created at date.
	 * 
	 * @return the created at date
	 */
	public Date getCreatedAt() {
		// Returns the parsed created_at on each call. A value that does not match PARSER gives
		// null rather than an exception, and text after the seconds field is ignored. A null
		// created_at makes the parse throw NullPointerException.
		return (createdAtDate != null ? createdAtDate : PARSER.parse(created_at, new ParsePosition(0)));
	}

	/**
	 * Gets the exp month.
	 * 
	 * @return the exp month
	 */
	public Integer getExpMonth() {
		return exp_month;
	}

	/**
	 * Gets the exp year.
	 * 
	 * @return the exp year
	 */
	public Integer getExpYear() {
		return exp_year;
	}

	/**
	 * Gets the game icon url.
	 * 
	 * @return the game icon url
	 */
	public String getGameIconUrl() {
		return game_icon_url;
	}

	/**
	 * Gets the game id.
	 * 
	 * @return the game id
	 */
	public String getGameId() {
		return game_id;
	}

	/**
	 * Gets the id.
	 * 
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * Gets the incentive id.
	 * 
	 * @return the incentive id
	 */
	public String getIncentiveId() {
		return incentive_id;
	}

	/**
	 * Gets the match id.
	 * 
	 * @return the match id
	 */
	public String getMatchId() {
		return match_id;
	}

	/**
	 * Gets the offer id.
	 * 
	 * @return the offer id
	 */
	public String getOfferId() {
		return offer_id;
	}

	/**
	 * Gets the payment id.
	 * 
	 * @return the payment id for PayPal transactions
	 */
	public String getPaymentId() {
		return payment_id;
	}

	/**
	 * Gets the prize id.
	 * 
	 * @return the prize id for transactions claiming TicketZ
	 *         prizes
	 */
	public String getPrizeId() {
		return prize_id;
	}

	/**
	 * Gets the promo code.
	 * 
	 * @return the promo code for payment
	 */
	public String getPromoCode() {
		return promo_code;
	}

	/**
	 * Gets the security code.
	 * 
	 * @return the security code
	 */
	public Integer getSecurityCode() {
		return security_code;
	}

	/**
	 * Gets the ticketz amount.
	 * 
	 * @return the ticketz amount
	 */
	public Integer getTicketzAmount() {
		return ticketz_amount;
	}

	/**
	 * Gets the ticketz balance.
	 * 
	 * @return the ticketz balance
	 */
	public Integer getTicketzBalance() {
		return ticketz_balance;
	}

	/**
	 * Gets the type.
	 * 
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * Gets the user id.
	 * 
	 * @return the user id
	 */
	public String getUserId() {
		return user_id;
	}

	/**
	 * Gets the request code.
	 * 
	 * @return the withdrawal code field for transactions making
	 *         a withdrawal request.
	 */
	public String getWithdrawalCode() {
		return withdrawal_code;
	}

	/**
	 * Gets the z amount.
	 * 
	 * @return the z amount
	 */
	public Integer getZAmount() {
		return z_amount;
	}

	/**
	 * Gets the z balance.
	 * 
	 * @return the z balance
	 */
	public Integer getZBalance() {
		return z_balance;
	}

	/**
	 * Gets the zip code.
	 * 
	 * @return the zip code
	 */
	public String getZipCode() {
		return zip;
	}

	/**
	 * Checks if this transaction has payment information stored.
	 * 
	 * @return true, if this transaction has payment information stored.
	 */
	public Boolean hasStorePaymentInfo() {
		return store_payment_info;
	}

	/**
	 * Checks if the transaction should use the information
	 * previously stored in the payment information store
	 * 
	 * @return true, if payment information from store should
	 *         be used.
	 */
	public Boolean useStoredPaymentInfo() {
		return use_stored_payment_info;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order must match the read order in Transaction(Parcel) exactly. Boxed fields go
		// through writeValue so nulls survive the round trip. createdAtDate and state are not
		// written, so they are null after unparcelling.
		dest.writeValue(amount);
		dest.writeValue(bonus_cash_amount);
		dest.writeString(card_number);
		dest.writeValue(cash_amount);
		dest.writeValue(cash_balance);
		dest.writeString(created_at);
		dest.writeValue(exp_month);
		dest.writeValue(exp_year);
		dest.writeString(game_icon_url);
		dest.writeString(game_id);
		dest.writeString(id);
		dest.writeString(incentive_id);
		dest.writeString(match_id);
		dest.writeString(offer_id);
		dest.writeString(payment_id);
		dest.writeString(prize_id);
		dest.writeString(promo_code);
		dest.writeValue(security_code);
		dest.writeValue(store_payment_info);
		dest.writeValue(ticketz_amount);
		dest.writeValue(ticketz_balance);
		dest.writeString(type);
		dest.writeValue(use_stored_payment_info);
		dest.writeString(user_id);
		dest.writeString(withdrawal_code);
		dest.writeValue(z_amount);
		dest.writeValue(z_balance);
		dest.writeString(zip);
	}

	private Transaction(Parcel in) {
		// Reads mirror writeToParcel field by field; adding or reordering a field means changing
		// both.
		amount = (Double)in.readValue(Double.class.getClassLoader());
		bonus_cash_amount = (Double)in.readValue(Double.class.getClassLoader());
		card_number = in.readString();
		cash_amount = (Double)in.readValue(Double.class.getClassLoader());
		cash_balance = (Double)in.readValue(Double.class.getClassLoader());
		created_at = in.readString();
		exp_month = (Integer)in.readValue(Integer.class.getClassLoader());
		exp_year = (Integer)in.readValue(Integer.class.getClassLoader());
		game_icon_url = in.readString();
		game_id = in.readString();
		id = in.readString();
		incentive_id = in.readString();
		match_id = in.readString();
		offer_id = in.readString();
		payment_id = in.readString();
		prize_id = in.readString();
		promo_code = in.readString();
		security_code = (Integer)in.readValue(Integer.class.getClassLoader());
		store_payment_info = (Boolean)in.readValue(Boolean.class.getClassLoader());
		ticketz_amount = (Integer)in.readValue(Integer.class.getClassLoader());
		ticketz_balance = (Integer)in.readValue(Integer.class.getClassLoader());
		type = in.readString();
		use_stored_payment_info = (Boolean)in.readValue(Boolean.class.getClassLoader());
		user_id = in.readString();
		withdrawal_code = in.readString();
		z_amount = (Integer)in.readValue(Integer.class.getClassLoader());
		z_balance = (Integer)in.readValue(Integer.class.getClassLoader());
		zip = in.readString();
	}

	/**
	 * Parcelable requires this static CREATOR field for unparcelling.
	 */
	public static final Parcelable.Creator<Transaction>	CREATOR	= new Parcelable.Creator<Transaction>() {

										@Override
										public Transaction createFromParcel(Parcel in) {
											return new Transaction(in);
										}

										@Override
										public Transaction[] newArray(int size) {
											return new Transaction[size];
										}
									};

	/**
	 * Claim free Z transaction
	 * 
	 * @return a transaction to request free Z
	 */
	public static Transaction claimFreeZ() {
		// Sets only the type; all amounts and ids stay null.
		Transaction transaction = new Transaction();
		transaction.type = "FREE_Z";
		return transaction;
	}
	
	/**
	 * Claim incentive Z transaction
	 * 
	 * @param incentiveId identifier of incentive to claim
	 * 
	 * @return a transaction to request incentive Z
	 */
	public static Transaction claimIncentiveZ(String incentiveId) {
		Transaction transaction = new Transaction();
		transaction.type = "Z_INCENTIVE";
		transaction.incentive_id = incentiveId;
		return transaction;
	}

	/**
	 * Creates the claim ticketz prize transaction.
	 * 
	 * @param ticketzPrize the ticketz prize
	 * @return the transaction
	 */
	public static Transaction createClaimTicketzPrize(TicketzPrize ticketzPrize) {
		// ticketzPrize must be non-null.
		Transaction transaction = new Transaction();
		transaction.prize_id = ticketzPrize.getId();
		transaction.type = "TICKETZ_PRIZE";
		return transaction;
	}

	/**
	 * Creates a new credit card deposit start transaction based on the values given as parameters.
	 * 
	 * @param offerId the identifier of the offer purchased
	 * @param promoCode the promotion/coupon code available to apply to the purchase
	 * @param cardNumber the card number
	 * @param expMonth the card's month of expiration
	 * @param expYear the card's year of expiration
	 * @param securityCode the card's security code
	 * @param zip the zip code
	 * @param storePaymentInfo if the user is opting to store their payment info
	 * @return the new credit card deposit start transaction
	 */
	public static Transaction createCreditDeposit(String offerId, String promoCode, String cardNumber, String expMonth, String expYear, String securityCode, String zip,
			boolean storePaymentInfo) {
		Transaction transaction = new Transaction();
		transaction.card_number = cardNumber;
		transaction.exp_month = Integer.parseInt(expMonth);
		// Expects the year as entered on the card, without the century; 2000 is added. For
		// example, 27 becomes 2027.
		transaction.exp_year = Integer.parseInt(expYear) + 2000;
		transaction.offer_id = offerId;
		transaction.promo_code = promoCode;
		// Parsed to an int, so leading zeros are lost, for example "012" becomes 12. Non-numeric
		// or empty input to any of these parseInt calls throws NumberFormatException.
		transaction.security_code = Integer.parseInt(securityCode);
		transaction.store_payment_info = storePaymentInfo;
		transaction.type = "DEPOSIT_CREDIT_CARD";
		transaction.zip = zip;
		return transaction;
	}

	/**
	 * Creates a new credit card deposit start transaction based on the values given as parameters.
	 * 
	 * @param offerId the identifier of the offer purchased
	 * @param promoCode the promotion/coupon code available to apply to the purchase
	 * @return the new credit card deposit start transaction
	 */
	public static Transaction createCreditDepositUsingStoredInfo(String offerId, String promoCode) {
		Transaction transaction = new Transaction();
		transaction.offer_id = offerId;
		transaction.promo_code = promoCode;
		// Stored-info deposits carry no card fields and set both the store and the use flags to
		// true.
		transaction.store_payment_info = true;
		transaction.type = "DEPOSIT_CREDIT_CARD";
		transaction.use_stored_payment_info = true;
		return transaction;
	}

	/**
	 * Creates a new PayPal deposit start transaction based on the values given as parameters.
	 * 
	 * @param offerId the offer id
	 * @param promoCode the promo code for the payment.
	 * @param paymentId the PayPal payment identifier
	 * 
	 * @return the new PayPal deposit start transaction
	 */
	public static Transaction createPayPalDeposit(String offerId, String promoCode, String paymentId) {
		Transaction transaction = new Transaction();
		transaction.offer_id = offerId;
		transaction.payment_id = paymentId;
		transaction.promo_code = promoCode;
		transaction.type = "DEPOSIT_PAYPAL_CLIENT";
		return transaction;
	}

	/**
	 * Creates a new withdrawal request transaction based on the given parameters
	 * 
	 * @param amount the amount we would like to withdraw
	 * @param requestCode optional withdrawal request code; left unset when null
	 * 
	 * @return the transaction to request a withdrawal request.
	 */
	public static Transaction createWithdrawalTransaction(double amount, String requestCode) {
		Transaction transaction = new Transaction();
		transaction.amount = Double.valueOf(amount);
		transaction.type = "WITHDRAWAL";
		// With a null code, withdrawal_code stays null and is omitted from the request.
		if (requestCode != null)
			transaction.withdrawal_code = requestCode;
		return transaction;
	}

	/**
	 * Creates a new incentive offer transaction based on the give parameters.
	 * 
	 * @param offerId the identifier of the incentive offer to download
	 * 
	 * @return the new incentive offer transaction
	 */
	public static Transaction downloadIncentiveToken(String offerId) {
		Transaction transaction = new Transaction();
		// Only state and offer_id are set; type stays null.
		transaction.state = "PENDING";
		transaction.offer_id = offerId;
		return transaction;
	}

	/**
	 * Obtains the BalanceItem that best represents this transaction
	 * 
	 * @return the BalanceItem that represents this transaction
	 */
	public BalanceItem getBalanceItem() {
		boolean ticketZTransaction = isTicketZTransaction();
		boolean zTransaction = isZTransaction();

		// With no match id, the name ends in a trailing space, for example "WITHDRAWAL ". A null
		// type appears as "null".
		String transactionName = getType() + " " + (getMatchId() != null ? getMatchId() : "");

		String amount = "-";
		String total = "-";
		String amountUnitStr = "TicketZ";
		boolean quantityIsInteger = false;
		boolean isTicketzDescription = false;

		// Order matters. Bonus Z implies both the cash and the Z checks pass, so it must be tested
		// before the plain cash branch. If no branch applies, amount and total stay "-" and the
		// unit stays "TicketZ".
		if (isBonusZTransaction()) {
			amount = getZAmount().toString();
			total = getZBalance().toString();
			amountUnitStr = "Z";
			quantityIsInteger = true;
		} else if (isCashTransaction()) { // Falls back to the bonus cash amount when no regular cash moved
			// Formatting uses the default locale, so the decimal separator may vary. For example,
			// a cash_amount of 0.0 with bonus_cash_amount 2.5 renders "$2.50".
			amount = "$" + String.format("%.2f", (cash_amount == 0 ? bonus_cash_amount : cash_amount));
			total = "$" + String.format("%.2f", cash_balance);
			amountUnitStr = "Cash";
		} else if (ticketZTransaction) {
			amount = NumberUtils.formatTicketz(getTicketzAmount());
			total = NumberUtils.formatTicketz(getTicketzBalance());
			amountUnitStr = "TicketZ";
			quantityIsInteger = true;
			isTicketzDescription = true;
		} else if (zTransaction) {
			amount = getZAmount().toString();
			total = getZBalance().toString();
			amountUnitStr = "Z";
			quantityIsInteger = true;
		}

		return new BalanceItem(getGameIconUrl(), transactionName, getCreatedAt(), amount, total, quantityIsInteger, isTicketzDescription, amountUnitStr);
	}

	/**
	 * Checks if the event that creates the transaction provided both bonus Z and Cash
	 * 
	 * @return true, if transaction was for bonus Z
	 */
	private boolean isBonusZTransaction() {
		// True only when the same transaction moved both cash and Z.
		return isCashTransaction() && isZTransaction();
	}

	/**
	 * Checks if is cash transaction.
	 * 
	 * @return true, if is cash transaction
	 */
	private boolean isCashTransaction() {
		// Both fields are unboxed, so both must be non-null here. A transaction counts as cash if
		// either the regular or the bonus amount is non-zero.
		return (bonus_cash_amount != 0 || cash_amount != 0);
	}

	/**
	 * Checks if is ticket z transaction.
	 * 
	 * @return true, if is ticket z transaction
	 */
	private boolean isTicketZTransaction() {
		// Requires ticketz_amount to be non-null; any non-zero value, positive or negative,
		// counts.
		return ticketz_amount != 0;
	}

	/**
	 * Checks if is z transaction.
	 * 
	 * @return true, if is z transaction
	 */
	private boolean isZTransaction() {
		// Requires z_amount and type to be non-null. Types containing "ticketz" in any case are
		// excluded, so Z movements on TicketZ types are not reported as Z.
		return z_amount != 0 && !type.toLowerCase().contains("ticketz");
	}

}
