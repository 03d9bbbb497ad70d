/*
 * Models a tournament received from the React Native bridge as a ReadableMap, with nested live
 * event, ticket offer, rule, prize and custom prize types, and lets each be passed between Android
 * components as a Parcelable. Each type has one constructor that pulls keys from a ReadableMap,
 * treating some keys as optional, and one that reads a Parcel in the exact order its writeToParcel
 * writes. Static createFromReadableMap and createFromReadableArray helpers return null for null
 * input and otherwise build one object per map. One UTC date parser is shared by the live event
 * and ticket offer classes, which parse their start and end strings lazily and cache the result.
 */
package com.lanravo.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.google.gson.annotations.Expose;
import com.lanravo.util.ReadableMapUtils;

import io.vokal.soong.annotation.Unique;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Fees and prizes come in two kinds, cash amounts held as floats and z amounts held as ints;
 * isCash and isZ classify the tournament from them.
 */
public class Tournament implements Parcelable {

    private static final String SYNCHRONOUS = "synchronous";
    /**
     * Shared by the LiveEvent and TicketOffer date getters. The pattern has no zone field, so the
     * zone set in the static block below decides how times are read, and static initializers run
     * in order, so PARSER exists before that block runs. Parsing with a ParsePosition returns null
     * instead of throwing when the text does not match, and ignores any text after the seconds.
     */
    private static final SimpleDateFormat PARSER = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

    // Timestamps are parsed as UTC
    static {
        PARSER.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Expose
    @Unique
    private String id;

    @Expose
    private String type;

    @Expose
    private String name;

    @Expose
    private String description;

    @Expose
    private float cash_fee;

    @Expose
    private int z_fee;

    @Expose
    private float total_cash_prize;

    @Expose
    private int total_z_prize;

    /**
     * Stays 0 when the map lacks the key or holds null for it.
     */
    @Expose
    private int ticketz_prize;

    @Expose
    private List<Prize> prizes;

    @Expose
    private List<CustomPrize> custom_prizes;

    @Expose
    private int max_players;

    @Expose
    private String tutorial_image_url;

    @Expose
    private List<Rule> rules;

    @Expose
    private String turn_based_type;

    @Expose
    private String unlimited_score_type;

    @Expose
    private String unlimited_score_type_message;

    /**
     * Stays 0 when the map lacks the key or holds null for it.
     */
    @Expose
    private int entries_required;

    /**
     * Null means the tournament is not a live event; isLiveEvent depends only on this field.
     */
    @Expose
    private LiveEvent live_event;

    /**
     * start and end are kept as raw strings; this class never parses them, unlike LiveEvent and
     * TicketOffer.
     */
    @Expose
    private String start;

    @Expose
    private String end;

    /**
     * Defaults to false when the map has no synchronous key.
     */
    @Expose
    private boolean synchronous;

    /**
     * Never filled from the map; it starts false and setSyncCompleted can only turn it true.
     */
    @Expose
    private boolean is_sync_completed;

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field on one side without the other shifts every later read. Each list is created fresh
     * before readTypedList fills it, so prizes, custom_prizes and rules are non-null after
     * unparceling.
     */
    private Tournament(Parcel in) {
        id = in.readString();
        type = in.readString();
        name = in.readString();
        description = in.readString();
        cash_fee = in.readFloat();
        z_fee = in.readInt();
        total_cash_prize = in.readFloat();
        total_z_prize = in.readInt();
        ticketz_prize = in.readInt();
        prizes = new ArrayList<>();
        in.readTypedList(prizes, Prize.CREATOR);
        custom_prizes = new ArrayList<>();
        in.readTypedList(custom_prizes, CustomPrize.CREATOR);
        max_players = in.readInt();
        tutorial_image_url = in.readString();
        rules = new ArrayList<>();
        in.readTypedList(rules, Rule.CREATOR);
        turn_based_type = in.readString();
        unlimited_score_type = in.readString();
        unlimited_score_type_message = in.readString();
        entries_required = in.readInt();
        // readValue pairs with writeValue, which records the value's type, so a null live event
        // comes back as null; the LiveEvent class loader is passed so its class can be resolved.
        live_event = (LiveEvent) in.readValue(LiveEvent.class.getClassLoader());
        start = in.readString();
        end = in.readString();
    }

    /**
     * Keys read without a hasKey check (type, name, description, the fees and totals, the prize
     * and rule arrays, max_players) are expected in every map; the guarded keys are optional and
     * leave their field at the Java default of 0, false or null when missing or null.
     */
    private Tournament(ReadableMap data) {
        id = ReadableMapUtils.getLongString(data,"id","");
        type = data.getString("type");
        name = data.getString("name");
        description = data.getString("description");
        // getDouble gives a double that is narrowed to float, so only about seven significant
        // digits of the amount are kept.
        cash_fee = (float) data.getDouble("cash_fee");
        z_fee = data.getInt("z_fee");
        total_cash_prize = (float) data.getDouble("total_cash_prize");
        total_z_prize = data.getInt("total_z_prize");
        if (data.hasKey("ticketz_prize") && !data.isNull("ticketz_prize")) this.ticketz_prize = data.getInt("ticketz_prize");
        // A null prizes array gives a null list here; getPrizes covers that by returning an empty
        // list.
        prizes = Prize.createFromReadableArray(data.getArray("prizes"));
        custom_prizes = CustomPrize.createFromReadableArray(data.getArray("custom_prizes"));
        max_players = data.getInt("max_players");
        if (data.hasKey("tutorial_image_url") && !data.isNull("tutorial_image_url")) this.tutorial_image_url = data.getString("tutorial_image_url");
        rules = Rule.createFromReadableArray(data.getArray("rules"));
        if (data.hasKey("turn_based_type") && !data.isNull("turn_based_type")) this.turn_based_type = data.getString("turn_based_type");
        if (data.hasKey("unlimited_score_type") && !data.isNull("unlimited_score_type")) this.unlimited_score_type = data.getString("unlimited_score_type");
        if (data.hasKey("unlimited_score_type_message") && !data.isNull("unlimited_score_type_message")) this.unlimited_score_type_message = data.getString("unlimited_score_type_message");
        if (data.hasKey("entries_required") && !data.isNull("entries_required")) this.entries_required = data.getInt("entries_required");
        // Only hasKey is checked here; when getMap yields null, createFromReadableMap keeps
        // live_event null and isLiveEvent returns false.
        if (data.hasKey("live_event")) this.live_event = LiveEvent.createFromReadableMap(data.getMap("live_event"));
        // Only hasKey is checked, so the key is expected to hold a boolean whenever it is present.
        if (data.hasKey("synchronous")) this.synchronous = data.getBoolean("synchronous");
        if (data.hasKey("start") && !data.isNull("start")) this.start = data.getString("start");
        if (data.hasKey("end") && !data.isNull("end")) this.end = data.getString("end");
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public float getCashFee() {
        return cash_fee;
    }

    public int getZFee() {
        return z_fee;
    }

    public float getTotalCashPrize() {
        return total_cash_prize;
    }

    public int getTotalZPrize() {
        return total_z_prize;
    }

    public int getTicketzPrize() {
        return ticketz_prize;
    }

    /**
     * Returns the stored list itself, so changes made by the caller affect this tournament; when
     * the field is null a new empty list is returned on each call and is not stored, so additions
     * to it are lost.
     */
    public List<Prize> getPrizes() {
        return prizes == null ? new ArrayList<Prize>() : prizes;
    }

    /**
     * Same null handling as getPrizes.
     */
    public List<CustomPrize> getCustomPrizes() {
        return custom_prizes == null ? new ArrayList<CustomPrize>() : custom_prizes;
    }

    public int getMaxPlayers() {
        return max_players;
    }

    public String getTutorialImageUrl() {
        return tutorial_image_url;
    }

    /**
     * Same null handling as getPrizes.
     */
    public List<Rule> getRules() {
        return rules == null ? new ArrayList<Rule>() : rules;
    }

    public String getTurnBasedType() {
        return turn_based_type;
    }

    public String getUnlimitedScoreType() {
        return unlimited_score_type;
    }

    public String getUnlimitedScoreTypeMessage() {
        return unlimited_score_type_message;
    }

    public LiveEvent getLiveEvent(){
        return live_event;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    /**
     * True whenever the map or the parcel supplied a non-null live event.
     */
    public boolean isLiveEvent(){
        return live_event != null;
    }

    public boolean isSynchronous() {
        return synchronous;
    }

    /**
     * One-way flag: nothing in this class resets it to false.
     */
    public void setSyncCompleted() {
        this.is_sync_completed = true;
    }

    public boolean isSyncCompleted() {
        return is_sync_completed;
    }

    /**
     * Either amount above zero is enough: cash_fee 0 with total_cash_prize 25.0 gives true, while
     * a free tournament paying only z prizes gives false.
     */
    public boolean isCash() {
        return cash_fee > 0 || total_cash_prize > 0;
    }

    /**
     * False for both a null list and an empty one; a single custom prize makes it true.
     */
    public boolean isCustomPrize() {return custom_prizes != null && custom_prizes.size() > 0;}

    public int getEntries_required() {
        return entries_required;
    }

    /**
     * Cash takes precedence: total_z_prize 500 with cash_fee 0 and total_cash_prize 0 gives true,
     * but the same with cash_fee 1.0 gives false because isCash is then true. A tournament with no
     * prizes of either kind is neither cash nor z.
     */
    public boolean isZ() {
        return total_z_prize > 0 && !isCash();
    }

    /**
     * 0 declares no special contents such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here defines the parcel layout read back by the Parcel constructor; writeTypedList
     * accepts the lists when null, and writeValue accepts a null live_event.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(type);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeFloat(cash_fee);
        dest.writeInt(z_fee);
        dest.writeFloat(total_cash_prize);
        dest.writeInt(total_z_prize);
        dest.writeInt(ticketz_prize);
        dest.writeTypedList(prizes);
        dest.writeTypedList(custom_prizes);
        dest.writeInt(max_players);
        dest.writeString(tutorial_image_url);
        dest.writeTypedList(rules);
        dest.writeString(turn_based_type);
        dest.writeString(unlimited_score_type);
        dest.writeString(unlimited_score_type_message);
        dest.writeInt(entries_required);
        dest.writeValue(live_event);
        dest.writeString(start);
        dest.writeString(end);
    }

    /**
     * Android looks up this field to rebuild a Tournament from a Parcel, for example when one is
     * read back from a Bundle or Intent extra.
     */
    public static Creator<Tournament> CREATOR = new Creator<Tournament>() {
        @Override
        public Tournament createFromParcel(Parcel in) {
            return new Tournament(in);
        }

        @Override
        public Tournament[] newArray(int size) {
            return new Tournament[size];
        }
    };

    /**
     * Null in, null out; otherwise every key rule of the ReadableMap constructor applies.
     */
    @Nullable
    public static Tournament createFromReadableMap(@Nullable ReadableMap map) {
        if (null == map) {
            return null;
        } else {
            return new Tournament(map);
        }
    }

    /**
     * Returns null, not an empty list, for a null array; an empty array gives an empty list, and
     * elements keep their array order.
     */
    @Nullable
    public static ArrayList<Tournament> createFromReadableArray(@Nullable ReadableArray readableArray) {
        if (null == readableArray) {
            return null;
        } else {
            ArrayList<Tournament> tournamentList = new ArrayList<Tournament>();

            for (int i = 0; i < readableArray.size(); ++i) {
                tournamentList.add(new Tournament(readableArray.getMap(i)));
            }

            return tournamentList;
        }
    }

    /**
     * Live event details nested in a tournament, including its ticket offers; entries and
     * minimum_age are boxed so a null from the map can be kept, while match_code_entered and the
     * two cached dates are only set locally.
     */
    public static class LiveEvent implements Parcelable {

        private String id;
        private String name;
        private String description;
        private Integer entries;
        private String logo;
        private String start;
        private String end;
        private String event_url;
        private String stream_url;
        private String signup_url;
        private Integer minimum_age;
        private boolean subscribed;
        private boolean user_registered;
        private String share_message;
        private List<TicketOffer> ticket_offers;
        private boolean match_code_required;
        /**
         * Set only through setMatch_code_entered; neither constructor fills it.
         */
        private String match_code_entered;
        /**
         * Caches for getStartDate and getEndDate; they start null and are filled on the first
         * successful parse.
         */
        private Date startedAtDate;
        private Date endAtDate;

        @Nullable
        public static LiveEvent createFromReadableMap(@Nullable ReadableMap map) {
            if (null == map) {
                return null;
            } else {
                return new LiveEvent(map);
            }
        }

        /**
         * Mirrors LiveEvent.writeToParcel field for field. entries and minimum_age come back as
         * plain ints, so a null written as 0 returns as 0 rather than null.
         */
        public LiveEvent(Parcel in) {
            id = in.readString();
            name = in.readString();
            description = in.readString();
            entries = in.readInt();
            logo = in.readString();
            start = in.readString();
            end = in.readString();
            event_url = in.readString();
            stream_url = in.readString();
            signup_url = in.readString();
            minimum_age = in.readInt();
            subscribed = in.readByte() != 0x00;
            user_registered = in.readByte() != 0x00;
            share_message = in.readString();
            ticket_offers = new ArrayList<>();
            // ticket_offers is a non-null list after unparceling, even if it was null when
            // written.
            in.readTypedList(ticket_offers, TicketOffer.CREATOR);
            match_code_required = in.readByte() != 0x00;
        }

        /**
         * Only entries and minimum_age are checked for null; every other key is read directly and
         * is expected to be present. The id default here is "0", unlike the empty default used by
         * Tournament and TicketOffer.
         */
        public LiveEvent(ReadableMap data) {
            id = ReadableMapUtils.getLongString(data,"id","0");
            this.name = data.getString("name");
            this.description = data.getString("description");
            this.entries = data.isNull("entries") ? null : data.getInt("entries");
            this.logo = data.getString("logo");
            this.start = data.getString("start");
            this.end = data.getString("end");
            this.event_url = data.getString("event_url");
            this.stream_url = data.getString("stream_url");
            this.signup_url = data.getString("signup_url");
            this.minimum_age = data.isNull("minimum_age") ? null : data.getInt("minimum_age");
            this.subscribed = data.getBoolean("subscribed");
            this.user_registered = data.getBoolean("user_registered");
            this.share_message = data.getString("share_message");
            // A null ticket_offers array leaves the list null; getTicket_offers returns it as is,
            // while getValidOffers treats it as empty.
            this.ticket_offers = TicketOffer.createFromReadableArray(data.getArray("ticket_offers"));
            this.match_code_required = data.getBoolean("match_code_required");
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public Integer getEntries() {
            return entries;
        }

        /**
         * Accepts null; writeToParcel then writes 0 in its place.
         */
        public void setEntries(Integer entries){
            this.entries = entries;
        }

        public String getLogo() {
            return logo;
        }

        public String getStart() {
            return start;
        }

        public String getEnd() {
            return end;
        }

        public String getEvent_url() {
            return event_url;
        }

        public String getStream_url() {
            return stream_url;
        }

        public String getSignup_url() {
            return signup_url;
        }

        public Integer getMinimum_age() {
            return minimum_age;
        }

        public boolean isSubscribed() {
            return subscribed;
        }

        public boolean isUser_registered() {
            return user_registered;
        }

        public String getShare_message() {
            return share_message;
        }

        public List<TicketOffer> getTicket_offers() {
            return ticket_offers;
        }

        public boolean isMatch_code_required() {
            return match_code_required;
        }

        public String getMatch_code_entered() {
            return match_code_entered;
        }

        /**
         * Stores the code as given; nothing here checks it against match_code_required.
         */
        public void setMatch_code_entered(String match_code_entered) {
            this.match_code_entered = match_code_entered;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(name);
            dest.writeString(description);
            // The reader always expects an int here
            dest.writeInt(entries != null ? entries : 0);
            dest.writeString(logo);
            dest.writeString(start);
            dest.writeString(end);
            dest.writeString(event_url);
            dest.writeString(stream_url);
            dest.writeString(signup_url);
            // Same 0-for-null rule as entries, so a missing minimum age and an age of 0 look alike
            // after unparceling.
            dest.writeInt(minimum_age != null ? minimum_age : 0);
            // Each boolean takes one byte, 1 for true and 0 for false; the reader treats any
            // nonzero byte as true.
            dest.writeByte((byte) (subscribed ? 0x01 : 0x00));
            dest.writeByte((byte) (user_registered ? 0x01 : 0x00));
            dest.writeString(share_message);
            dest.writeTypedList(ticket_offers);
            dest.writeByte((byte) (match_code_required ? 0x01 : 0x00));
        }

        public static final Creator<LiveEvent> CREATOR = new Creator<LiveEvent>() {
            @Override
            public LiveEvent createFromParcel(Parcel in) {
                return new LiveEvent(in);
            }

            @Override
            public LiveEvent[] newArray(int size) {
                return new LiveEvent[size];
            }
        };

        /**
         * Parses start on the first call and caches the Date. If start does not match the pattern
         * the parse returns null, nothing is cached and the next call parses again.
         */
        public Date getStartDate() {
            if(this.startedAtDate == null){
                this.startedAtDate = PARSER.parse(this.start, new ParsePosition(0));;
            }
            return this.startedAtDate;
        }

        /**
         * Same lazy parse and cache as getStartDate, applied to end.
         */
        public Date getEndDate() {
            if(this.endAtDate == null){
                this.endAtDate = PARSER.parse(this.end, new ParsePosition(0));;
            }
            return this.endAtDate;
        }

        /**
         * Builds a new list of offers whose window contains the current moment, bounds included,
         * so an offer starting or ending exactly now counts. A null offer list gives an empty
         * list, never null.
         */
        public List<TicketOffer> getValidOffers() {
            List<TicketOffer> validOffers = new ArrayList<>();
            // Taken once, so every offer is judged against the same moment.
            Date now = new Date();
            if (this.ticket_offers == null) {
                return validOffers;
            }
            for(TicketOffer offer : this.ticket_offers) {
                // Skipping missing strings before parsing means the parser is only handed non-null
                // text.
                if (offer.getStart() == null || offer.getEnd() == null) {
                    continue;
                }
                Date offerStart = offer.getStartDate();
                Date offerEnd = offer.getEndDate();
                // A start that failed to parse is null and drops the offer. compareTo <= 0 means
                // the start is not after now and >= 0 means the end is not before now; an offer
                // that ended one second ago is left out.
                if(offerStart != null && offerEnd != null && offerStart.compareTo(now) <= 0 && offerEnd.compareTo(now) >= 0) {
                    validOffers.add(offer);
                }
            }
            return validOffers;
        }

        /**
         * An offer inside a live event with a title, an amount, an entry count and a start/end
         * window that getValidOffers checks against the current time.
         */
        public static class TicketOffer implements Parcelable {

            private String id;
            private String title;
            private float amount;
            private String start;
            private String end;
            private int entries;
            private Date startedAtDate;
            private Date endAtDate;

            @Nullable
            public static ArrayList<TicketOffer> createFromReadableArray(@Nullable ReadableArray readableArray) {
                if (null == readableArray) {
                    return null;
                } else {
                    ArrayList<TicketOffer> ticketsList = new ArrayList<TicketOffer>();

                    for (int i = 0; i < readableArray.size(); ++i) {
                        ticketsList.add(new TicketOffer(readableArray.getMap(i)));
                    }

                    return ticketsList;
                }
            }

            /**
             * Reads in the order writeToParcel writes; the cached dates are not part of the parcel
             * and are parsed again on demand.
             */
            public TicketOffer(Parcel in) {
                id = in.readString();
                title = in.readString();
                amount = in.readFloat();
                start = in.readString();
                end = in.readString();
                entries = in.readInt();
            }

            /**
             * Every key is read without a presence check, so all six are expected in each offer
             * map.
             */
            private TicketOffer(ReadableMap data) {
                id = ReadableMapUtils.getLongString(data, "id","");
                title = data.getString("title");
                amount = (float) data.getDouble("amount");
                start = data.getString("start");
                end = data.getString("end");
                entries = data.getInt("entries");
            }

            public int getEntries() {
                return entries;
            }

            public String getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public float getAmount() {
                return amount;
            }

            public String getStart() {
                return start;
            }

            public String getEnd() {
                return end;
            }

            /**
             * Same lazy parse as LiveEvent.getStartDate against the shared UTC parser; a failed
             * parse is not cached.
             */
            public Date getStartDate(){
                if(this.startedAtDate == null){
                    this.startedAtDate = PARSER.parse(this.start, new ParsePosition(0));;
                }
                return this.startedAtDate;
            }

            /**
             * Same as getStartDate, applied to end.
             */
            public Date getEndDate(){
                if(this.endAtDate == null){
                    this.endAtDate = PARSER.parse(this.end, new ParsePosition(0));;
                }
                return this.endAtDate;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(id);
                dest.writeString(title);
                dest.writeFloat(amount);
                dest.writeString(start);
                dest.writeString(end);
                dest.writeInt(entries);
            }

            public static final Creator<TicketOffer> CREATOR = new Creator<TicketOffer>() {
                @Override
                public TicketOffer createFromParcel(Parcel in) {
                    return new TicketOffer(in);
                }

                @Override
                public TicketOffer[] newArray(int size) {
                    return new TicketOffer[size];
                }
            };
        }
    }

    /**
     * A name and value string pair from the tournament's rules list.
     */
    public static class Rule implements Parcelable {

        private String name;
        private String value;

        @Nullable
        public static Rule createFromReadableMap(@Nullable ReadableMap map) {
            if (null == map) {
                return null;
            } else {
                return new Rule(map);
            }
        }

        @Nullable
        public static ArrayList<Rule> createFromReadableArray(@Nullable ReadableArray readableArray) {
            if (null == readableArray) {
                return null;
            } else {
                ArrayList<Rule> rulesList = new ArrayList<Rule>();

                for (int i = 0; i < readableArray.size(); ++i) {
                    rulesList.add(new Rule(readableArray.getMap(i)));
                }

                return rulesList;
            }
        }

        /**
         * Reads name then value, the order writeToParcel uses.
         */
        private Rule(Parcel in) {
            name = in.readString();
            value = in.readString();

        }

        /**
         * Both keys are read directly and are expected in each rule map.
         */
        private Rule(ReadableMap data) {
            name = data.getString("name");
            value = data.getString("value");
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeString(value);
        }

        public static final Creator<Rule> CREATOR = new Creator<Rule>() {
            @Override
            public Rule createFromParcel(Parcel in) {
                return new Rule(in);
            }

            @Override
            public Rule[] newArray(int size) {
                return new Rule[size];
            }
        };
    }

    /**
     * The prize for one finishing position, holding both a cash amount and a z amount; instances
     * sort by position.
     */
    public static class Prize implements Parcelable, Comparable<Prize> {

        private int z_prize;
        private float cash_prize;
        private int position;

        @Nullable
        public static Prize createFromReadableMap(@Nullable ReadableMap map) {
            if (null == map) {
                return null;
            } else {
                return new Prize(map);
            }
        }

        @Nullable
        public static ArrayList<Prize> createFromReadableArray(@Nullable ReadableArray readableArray) {
            if (null == readableArray) {
                return null;
            } else {
                ArrayList<Prize> prizesList = new ArrayList<Prize>();

                for (int i = 0; i < readableArray.size(); ++i) {
                    prizesList.add(new Prize(readableArray.getMap(i)));
                }

                return prizesList;
            }
        }

        /**
         * Reads cash_prize before z_prize, matching writeToParcel rather than the order the fields
         * are declared in.
         */
        private Prize(Parcel in) {
            cash_prize = in.readFloat();
            z_prize = in.readInt();
            position = in.readInt();
        }

        private Prize(ReadableMap data) {
            // The double from the map is narrowed to float, like the tournament's cash amounts.
            cash_prize =(float) data.getDouble("cash_prize");
            z_prize = data.getInt("z_prize");
            position = data.getInt("position");
        }

        public float getCashPrize() {
            return cash_prize;
        }

        public int getZPrize() {
            return z_prize;
        }

        public int getPosition() {
            return position;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeFloat(cash_prize);
            dest.writeInt(z_prize);
            dest.writeInt(position);
        }

        public static Creator<Prize> CREATOR = new Creator<Tournament.Prize>() {
            @Override
            public Prize createFromParcel(Parcel in) {
                return new Prize(in);
            }

            @Override
            public Prize[] newArray(int size) {
                return new Prize[size];
            }
        };

        /**
         * Ascending by position: comparing position 1 with position 3 gives 1 - 3 = -2, so
         * position 1 sorts first; equal positions give 0.
         */
        @Override
        public int compareTo(@NonNull Prize prize) {
            return position - prize.position;
        }
    }



    /**
     * A prize described by name, description and an estimated value for one position; instances
     * sort by position like Prize.
     */
    public static class CustomPrize implements Parcelable, Comparable<CustomPrize> {

        private String name;
        private int position;
        private String description;
        private float estimated_value;

        @Nullable
        public static CustomPrize createFromReadableMap(@Nullable ReadableMap map) {
            if (null == map) {
                return null;
            } else {
                return new CustomPrize(map);
            }
        }

        @Nullable
        public static ArrayList<CustomPrize> createFromReadableArray(@Nullable ReadableArray readableArray) {
            if (null == readableArray) {
                return null;
            } else {
                ArrayList<CustomPrize> customPrizesList = new ArrayList<CustomPrize>();

                for (int i = 0; i < readableArray.size(); ++i) {
                    customPrizesList.add(new CustomPrize(readableArray.getMap(i)));
                }

                return customPrizesList;
            }
        }

        /**
         * Order is name, position, description, estimated_value, the same as writeToParcel.
         */
        private CustomPrize(Parcel in) {
            name = in.readString();
            position = in.readInt();
            description = in.readString();
            estimated_value = in.readFloat();

        }

        /**
         * All four keys are read directly and are expected in each custom prize map.
         */
        private CustomPrize(ReadableMap data) {
            name = data.getString("name");
            position = data.getInt("position");
            description = data.getString("description");
            estimated_value = (float)data.getDouble("estimated_value");
        }

        public String getName() {
            return name;
        }

        public int getPosition() {
            return position;
        }

        public String getDescription() {
            return description;
        }

        public float getEstimatedValue() {
            return estimated_value;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeInt(position);
            dest.writeString(description);
            dest.writeFloat(estimated_value);
        }

        public static Creator<CustomPrize> CREATOR = new Creator<Tournament.CustomPrize>() {
            @Override
            public CustomPrize createFromParcel(Parcel in) {
                return new CustomPrize(in);
            }

            @Override
            public CustomPrize[] newArray(int size) {
                return new CustomPrize[size];
            }
        };

        /**
         * Ascending by position, by the same subtraction as Prize.compareTo.
         */
        @Override
        public int compareTo(@NonNull CustomPrize prize) {
            return position - prize.position;
        }
    }
}
