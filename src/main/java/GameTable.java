/*
 * Runs a three-seat shedding game on a 54-tile set. Each hand deals 17 tiles to every seat and 3
 * to a kitty, holds a bidding round whose winner becomes dealer and takes the kitty, then has
 * seats take turns beating the group on the table or passing until one hand is empty, and finally
 * scores the hand. Each seat's hand and its analysis (rank counts, runMap, groups, strength,
 * playsLeft) live on a DialogBox in seats, while lastGroup, lastKind, lastRank and lastPlayer
 * describe the group to beat. classifyHand turns a tile set into a numbered kind, canClaim tests
 * it against the table, and chooseDiscard with its suggest and find helpers picks plays for
 * computer seats and hints for the player. A computer move takes three steps: startWait sets
 * pendingRefresh, applyPending then bids or plays, and tickWait hands the turn on once its delay
 * runs out.
 */
import java.util.Vector;

import javax.microedition.lcdui.Display;

public final class GameTable {

    /**
     * -1 switches the table chatter off. nextTurn sets it to 0 when the player's turn starts and
     * to -1 for an opponent's turn, and state 0 resets it to -1.
     */
    public int chatTimer = -1;
    /**
     * Every tile played this hand, boxed as Byte in play order. State 0 empties it, and useItem
     * items 5 and 6 draw random tiles from it back into the player's hand.
     */
    public Vector discardPile = new Vector();
    public GameEngine game;
    public int tick;
    /**
     * Tile-set variant. The constructor sets 1, which is the variant dealHand builds a deck for;
     * tileRank, sortTiles, classifyHand, groupTiles and scoreRound branch on it.
     */
    public byte mode;
    /**
     * 1 takes the mode, the opponents and their starting scores from the engine's stage tables in
     * dealHand; any other value seats two different random opponents.
     */
    public byte gameType;
    public byte partner;
    public boolean gameOver = false;
    /**
     * One DialogBox per seat, index 0 being the player; each holds that seat's hand, counts,
     * analysis arrays and score, and dealHand rebuilds them all.
     */
    public DialogBox[] seats;
    /**
     * Selection flag per position in the player's hand, sized to the whole hand array; code reads
     * only the first handLength entries.
     */
    public boolean[] selected;
    /**
     * Highlighted hand position during play; while bidding, advance passes it to recordBid as the
     * player's bid.
     */
    public int cursor;
    /**
     * Set by setAction together with action and cleared by clearAction, which executeAction calls
     * whatever the action was.
     */
    public boolean actionPending;
    public byte action;
    public String popupText;
    public int popupTicks;
    /**
     * While passed is set, skipSeat counts passes in passCount and, once playerCount - 2 have been
     * counted, clears passed, pending and passCount together.
     */
    private boolean passed;
    private byte pending;
    private byte passCount;
    public boolean roundOver;
    /**
     * Phase of the hand: 0 reset, 1 shuffle and deal, 2 dealt, 3 bidding, 4 dealer seated, 5 play,
     * 6 hand finished, 7 scoring. changeState writes it last, so the code each of its cases runs
     * still sees the old value.
     */
    public byte state;
    /**
     * Set by dealHand to 53 and 4 in mode 1. Tiles numbered below tileBase share ranks in blocks
     * of tileStep, and tiles from tileBase up are the top tiles; tileRank reads both.
     */
    public static byte tileBase;
    public static byte tileStep;
    /**
     * Holds tile numbers 1..54 during shuffleDeck; after the deal its first kitty.length entries
     * are the tiles nobody received.
     */
    private byte[] deck;
    private byte handSize;
    public byte playerCount;
    /**
     * The undealt tiles, kept sorted descending and appended to the dealer's hand when state 4 is
     * entered.
     */
    public byte[] kitty;
    public int bidOptions;
    /**
     * Seat of the latest positive bid, written by recordBid; entering state 4 makes it the dealer
     * and then sets it to -1.
     */
    private byte lastSeat;
    /**
     * Set when bidding is over, either by a bid of 3 or by the bid of the last seat to speak.
     */
    public boolean declared;
    public boolean bonusPending;
    /**
     * -1 until bidding ends. State 0 uses a non-negative dealer as the sign of a finished hand and
     * sets it back to -1.
     */
    public byte dealer;
    /**
     * Number of bids made in the current round; recordBid closes bidding when it already equals
     * playerCount - 1 before a bid, and states 2, 4 and 6 reset it.
     */
    public int actions;
    /**
     * The group to beat, as a private copy sorted with equal ranks first; storeDiscard sets it and
     * nulls it when the table clears.
     */
    public byte[] lastGroup;
    private byte lastKind;
    private byte lastRank;
    /**
     * Seat whose group is on the table. With lastPlayer -1 and lastKind 0 the table is empty and
     * the seat to move leads anything.
     */
    public byte lastPlayer;
    /**
     * Table-wide count of played tiles per rank, slot rank - 3; discardTiles derives topRankLeft
     * from it.
     */
    private byte[] rankCounts;
    /**
     * Highest rank that still has tiles outside the play; chooseDiscard compares a seat's highRank
     * with it.
     */
    private byte topRankLeft;
    /**
     * Seat that most recently passed or is shown as acting, -1 for none; both timers clear it when
     * they run out.
     */
    public byte focusSeat;
    public boolean waitingNext;
    private int waitTicks;
    public boolean endTimerActive;
    private int endTicks;
    public byte currentSeat;
    private byte prevSeat;
    /**
     * Stake multiplier for the hand: state 0 sets 1 and discardTiles adds one per qualifying kind
     * 13 or kind 14 play.
     */
    public byte multiplier;
    /**
     * Highest bid so far, 0 to 3, which becomes the base stake in scoreRound. When bidding closes
     * with 0, advance and tickWait shuffle and deal again through state 1.
     */
    public byte openCount;
    public boolean scored;
    /**
     * Player's hand order: 2 groups equal ranks first, anything else is plain descending order,
     * including the initial 0. toggleSort alternates between 1 and 2.
     */
    private byte sortMode;
    /**
     * Tile count below which the computer logic treats a hand as nearly out; dealHand sets 3 in
     * mode 1.
     */
    private byte minMeld;
    /**
     * Set by startWait and cleared by applyPending, so each wait produces at most one computer
     * move.
     */
    public boolean pendingRefresh;
    /**
     * Counts hint presses for the player; findSameRank skips that many groups upward for seat 0.
     * Plays, new player turns, leads and several suggest methods reset it to 0.
     */
    private int autoIndex;

    public GameTable() {
        // Mode 1 is the variant dealHand knows how to lay out, so it is set before any deal.
        mode = 1;
    }

    public final void open() {
        // The engine is a shared instance; start receives this table and the MIDlet's display.
        game = GameEngine.getInstance();
        game.start(this, Display.getDisplay(CMidlet.instance));
    }

    /**
     * Lays out a new game: it picks the mode (from the stage table when gameType is 1), allocates
     * the deck, kitty and seats for it, seats the player and two opponents, and enters state 0. In
     * mode 1 the sizes add up exactly: 3 seats × 17 tiles + 3 kitty tiles = 54 tiles.
     */
    public final void dealHand() {
        if (gameType == 1) {
            mode = game.modeTable[game.currentStage];
            gameOver = false;
        }
        deck = null;
        kitty = null;
        seats = null;
        if (mode == 1) {
            deck = new byte[54];
            kitty = new byte[3];
            playerCount = 3;
            handSize = 17;
            tileBase = 53;
            tileStep = 4;
            minMeld = 3;
        }
        // The seats array is sized from playerCount, so the mode block above has to set it first.
        seats = new DialogBox[playerCount];
        if (gameType == 1) {
            seats[0] = new DialogBox();
            // The player takes persona 6, the same value the random branch gives through
            // personas.length - 1.
            setupSeat((byte) 0, (byte) 6);
            for (int i = 1; i < playerCount; i++) {
                seats[i] = new DialogBox();
                // stageRules for the current stage alternates persona and score per opponent: seat i
                // reads entries 2(i-1) and 2i-1.
                setupSeat((byte) i, (byte) game.stageRules[game.currentStage][(i - 1) * 2]);
                // This replaces the default score of 100 that setupSeat gives each opponent.
                seats[i].score = game.stageRules[game.currentStage][(i * 2) - 1];
            }
        } else {
            // Seven persona numbers: the last one belongs to the player, and opponents are drawn
            // with a bound of personas.length - 1.
            byte[] personas = {0, 1, 2, 3, 4, 5, 6};
            seats[0] = new DialogBox();
            setupSeat((byte) 0, (byte) (personas.length - 1));
            byte persona = (byte) GraphicsUtil.nextRandom(personas.length - 1);
            seats[1] = new DialogBox();
            setupSeat((byte) 1, persona);

            // the second opponent must differ from the first
            byte t;
            // Redraws until the second opponent's persona differs from the first, so the two
            // opponents never share a persona.
            do {
                t = (byte) GraphicsUtil.nextRandom(personas.length - 1);
            } while (persona == t);
            seats[2] = new DialogBox();
            setupSeat((byte) 2, t);
        }
        // Fresh table-wide counts: 15 slots for ranks 3..17.
        rankCounts = new byte[15];
        // dealer -1 tells state 0 that this is the first hand, so the opening seat is drawn at
        // random.
        dealer = -1;
        currentSeat = -1;
        changeState((byte) 0);
    }

    /**
     * Prepares one seat's DialogBox. Opponents get their persona and its sprite part plus a fixed
     * screen position, and every seat gets fresh analysis arrays and a starting score. The
     * player's score comes from game.gold, which scoreRound writes back, so the player's total
     * carries from hand to hand.
     */
    private void setupSeat(byte seat, byte character) {
        if (seat != 0) {
            seats[seat].setMode(seat, character);
            // Loads the single sprite part numbered 55 + character and passes the loaded parts on
            // to SpriteModel.
            ResourceLoader.loadPartial("amn.bin", new int[]{55 + character});
            SpriteModel.setParts(ResourceLoader.parts);
        }
        switch (seat) {
            case 1:
                // Seat 1 is placed at the larger x and drawn mirrored, and seat 2 at the smaller
                // x; the player's seat is not positioned here.
                seats[seat].x = 200;
                seats[seat].y = 96;
                seats[seat].setMirrored(true);
                break;
            case 2:
                seats[seat].x = 45;
                seats[seat].y = 96;
        }
        // 15 slots hold one count per rank 3..17; the three runMap rows of 12 cover ranks
        // 3..14, the only ones runs can use.
        seats[seat].rankCounts = new byte[15];
        seats[seat].runMap = new byte[3][];
        for (int i = 0; i < seats[seat].runMap.length; i++) {
            seats[seat].runMap[i] = new byte[12];
        }
        // groups[n] will hold the seat's groups of n + 1 equal-rank tiles, filled by groupTiles.
        seats[seat].groups = new byte[4][];
        // Spare tiles left over by runs: runTiles[0] single tiles, runTiles[1] tiles taken two per
        // rank.
        seats[seat].runTiles = new byte[2][];
        // One run count per runMap row, recomputed by groupTiles.
        seats[seat].runCounts = new byte[3];
        if (seat == 0) {
            // Scores are used as stakes: scoreRound adds to or subtracts from them and ends the
            // game when an opponent's score reaches zero.
            seats[seat].score = game.gold;
        } else {
            seats[seat].score = 100;
        }
    }

    /**
     * Queues an action and opens the popup of the same number, whose frame handlePopupKeys reads
     * back. Numbers outside 0..5 are queued without a popup.
     */
    public final void setAction(byte actionType) {
        // actionPending stays set until executeAction or clearAction clears it.
        actionPending = true;
        action = actionType;
        switch (actionType) {
            case 0:
                game.popupAnim.setFrame(0);
                break;
            case 1:
                game.popupAnim.setFrame(1);
                break;
            case 2:
                game.popupAnim.setFrame(2);
                break;
            case 3:
                game.popupAnim.setFrame(3);
                break;
            case 4:
                game.popupAnim.setFrame(4);
                break;
            case 5:
                game.popupAnim.setFrame(5);
        }
    }

    public final void clearAction() {
        actionPending = false;
    }

    /**
     * Carries out the queued action for the player. 0 passes and lets the end timer hand the turn
     * on, 2 spends one prop 0 to take the turn, and 5 quits the application. Any other number only
     * clears the queue.
     */
    public final void executeAction() {
        byte playerId = 0;
        switch (action) {
            case 0:
                // The player passes the group on the table; after the end delay, tickEnd calls
                // nextTurn.
                skipSeat(playerId);
                startEndTimer();
                break;
            case 2:
                currentSeat = playerId;
                game.pendingProp = 0;
                // Spends one prop 0; the count is clamped so it does not stay below zero.
                --game.propCounts[0];
                if (game.propCounts[0] < 0) {
                    game.propCounts[0] = 0;
                }
                // Plays the prop animation for the spent prop; pendingProp was set to 0 just
                // above.
                game.propUseAnim.startAnimation(ResourceLoader.models[77], game.pendingProp);
                break;
            case 5:
                CMidlet.instance.exit();
        }
        clearAction();
    }

    /**
     * Replaces the player's selection with the hand positions that hold the given tiles; null just
     * clears it. Tile numbers are unique, so each listed tile marks at most one position, and
     * tiles not in the hand are ignored.
     */
    public final void markSelected(byte[] bytes) {
        for (int i = 0; i < seats[0].handLength; ++i) {
            selected[i] = false;
        }
        if (bytes != null) {
            for (int i = 0; i < bytes.length; ++i) {
                for (int j = 0; j < seats[0].handLength; ++j) {
                    if (bytes[i] == seats[0].hand[j]) {
                        selected[j] = true;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Handles the player's confirm key by state. After the deal it moves on to state 2, during
     * bidding it records the bid under cursor, and during play it plays the selection when it
     * forms a valid kind that beats the table.
     */
    public final void advance() {
        switch (state) {
            case 1:
                changeState((byte) 2);
                break;
            case 3:
                // The player's bid is the cursor value; 0 is a pass.
                recordBid((byte) 0, cursor);
                if (declared) {
                    // Bidding closed with no bid, so the tiles are shuffled and dealt again.
                    if (openCount == 0) {
                        changeState((byte) 1);
                    } else {
                        changeState((byte) 4);
                    }
                } else {
                    // Bidding continues with the next seat.
                    nextTurn();
                }
                break;
            case 5:
                // Input counts only on the player's own turn.
                if (currentSeat == 0) {
                    boolean flag = false;
                    for (int i = 0; i < seats[0].handLength; ++i) {
                        if (selected[i]) {
                            flag = true;
                        }
                    }
                    if (flag) {
                        if ((!passed || pending == 0) && !seats[0].visible) {
                            byte type = 0;
                            for (int i = 0; i < seats[0].handLength; ++i) {
                                if (selected[i]) {
                                    ++type;
                                }
                            }
                            // Copies the selected tiles in hand order into a new array for
                            // classification.
                            byte[] bytes = new byte[type];
                            int idx = 0;
                            for (int i = 0; i < seats[0].handLength; ++i) {
                                if (selected[i]) {
                                    bytes[idx] = seats[0].hand[i];
                                    ++idx;
                                }
                            }
                            // classifyHand sorts bytes in place and returns 0 for a set that forms
                            // no kind.
                            type = classifyHand(bytes);
                            // A valid kind must also beat the table; an illegal selection simply
                            // stays selected and nothing happens.
                            if (type != 0 && canClaim(bytes, type)) {
                                discardTiles((byte) 0, bytes, type);
                                // autoIndex, cursor and the selection are reset so the next hint
                                // starts again from the lowest group.
                                autoIndex = 0;
                                cursor = 0;
                                markSelected(null);
                                // The end timer freezes input and calls nextTurn after its delay.
                                startEndTimer();
                            }
                        }
                    } else if (lastPlayer != 0 && lastPlayer != -1) {
                        setAction((byte) 0);
                    }
                }
                break;
        }
    }

    /**
     * Hint key. It lets the computer logic choose a play for the player, which for seat 0 only
     * marks the selection, then moves cursor to the first marked tile. Each call raises autoIndex
     * so repeated presses can step findSameRank to the next higher group; leads and several
     * suggest methods reset it to 0 first.
     */
    public final void autoSelect() {
        if (state != 5) {
            return;
        }
        chooseDiscard((byte) 0);
        autoIndex = autoIndex + 1;
        for (int i = 0; i < seats[0].handLength; i++) {
            if (selected[i]) {
                cursor = i;
                return;
            }
        }
    }

    /**
     * Every state change first clears scored and game.frozen; the cases below set them again only
     * where needed.
     */
    public final void changeState(byte newState) {
        scored = false;
        boolean flag = false;
        game.frozen = flag;
        switch (newState) {
            case 0:
                // Per-hand item state is cleared before anything else.
                resetTable();
                endTimerActive = flag;
                waitingNext = flag;
                for (int i = 0; i < kitty.length; ++i) {
                    kitty[i] = 0;
                }
                for (int i = 0; i < rankCounts.length; ++i) {
                    rankCounts[i] = 0;
                }
                // 17 is the highest rank, so with nothing played the top tile is the highest rank
                // still out.
                topRankLeft = 17;
                lastGroup = null;
                lastKind = 0;
                // lastPlayer -1 and lastKind 0 leave the table empty, so the first seat leads.
                lastPlayer = -1;
                focusSeat = -1;
                openCount = 0;
                multiplier = 1;
                cursor = 0;
                autoIndex = 0;
                // First hand of a game: the opening seat is random. Later hands start with the
                // seat after the one that was current when the previous hand ended.
                if (dealer == -1) {
                    currentSeat = (byte) GraphicsUtil.nextRandom(playerCount);
                } else {
                    currentSeat = orderOf(currentSeat);
                    dealer = -1;
                }
                passed = flag;
                pending = 0;
                passCount = 0;
                for (int i = 0; i < playerCount; i++) {
                    seats[i].visible = flag;
                    seats[i].cursor = 0;
                    seats[i].outcome = -1;
                    // Every seat starts the hand with no outcome, a hidden box and its cursor at
                    // 0.
                    seats[i].playFrame();
                }
                chatTimer = -1;
                // The engine's result rows and flags are cleared for the new hand.
                game.resultRows = -1;
                game.resultDone = flag;
                game.outcomePlaying = flag;
                discardPile.removeAllElements();
                break;
            case 1:
                // Sets the engine's deal counters: 54 - 3 = 51 tiles to hand out in mode 1,
                // starting with seat 0.
                game.dealRemaining = deck.length - kitty.length;
                game.dealSeat = 0;
                shuffleDeck();
                break;
            case 7:
                // Scoring may set gameOver when an opponent's score reaches zero.
                scoreRound();
                break;
            case 2:
            case 4:
            case 6:
                // Right after the deal, a player who owns a prop 0 is offered its popup through
                // action 2.
                if (newState == 2) {
                    if (game.propCounts[0] > 0) {
                        setAction((byte) 2);
                    }
                }
                // Counts are rebuilt before grouping because groupTiles reads rankCounts.
                for (byte seatIndex = 0; seatIndex < playerCount; seatIndex++) {
                    countRanks(seatIndex);
                    groupTiles(seatIndex);
                }
                // Resets the bid counter that recordBid uses to close bidding.
                actions = 0;

                // States 2 and 6 stop here; only state 4 goes on to seat the dealer.
                if (newState != 4) {
                    break;
                }
                // Entering state 4 gives the deal to the seat that made the last positive bid. The
                // kitty is appended to that hand, and each seat's rivals and partners lists are
                // rebuilt from the new dealer.
                byte seatB = lastSeat;
                bonusPending = false;
                lastSeat = -1;

                bidOptions = 0;

                dealer = seatB;
                currentSeat = seatB;

                // the dealer takes the kitty
                byte[] allTiles = new byte[seats[seatB].hand.length + kitty.length];

                System.arraycopy(seats[seatB].hand, 0, allTiles, 0, seats[seatB].hand.length);
                for (int i = seats[seatB].hand.length; i < allTiles.length; i++) {
                    allTiles[i] = kitty[i - seats[seatB].hand.length];
                }

                // The dealer's hand is replaced by its tiles plus the kitty, 17 + 3 = 20 in mode
                // 1.
                seats[seatB].reset(allTiles);

                // Only the dealer's tiles changed, so only its counts are rebuilt, but every seat
                // is regrouped so all analysis is current.
                countRanks(seatB);
                for (byte t = 0; t < playerCount; t++) {
                    groupTiles(t);
                    seats[t].rivals = null;
                    seats[t].partners = null;
                    int idx = 0;
                    // rivals lists the seats playing against t: the dealer's list holds every
                    // other seat, and a non-dealer's holds only the dealer.
                    byte[] buf = (t != dealer) ? new byte[1] : new byte[playerCount - 1];

                    if (t != dealer) {
                        buf[0] = dealer;
                    } else {
                        for (byte i = 0; i < playerCount; i++) {
                            if (i != dealer) {
                                buf[idx] = i;
                                idx++;
                            }
                        }
                    }
                    seats[t].rivals = buf;
                    idx = 0;
                    // partners lists the seats on t's side: for a non-dealer that is every
                    // non-dealer including t itself, and for the dealer it is null. isPartner and
                    // anyPartnerBelow read this list; isRival and anyRivalBelow read rivals.
                    buf = (t != dealer) ? new byte[playerCount - 1] : null;
                    if (t != dealer) {
                        for (byte i = 0; i < playerCount; i++) {
                            if (i != dealer) {
                                buf[idx] = i;
                                idx++;
                            }
                        }
                    }
                    seats[t].partners = buf;
                }
                // A player dealer gets selection flags for the larger hand; a computer dealer
                // starts its delay.
                if (seatB == 0) {
                    selected = null;
                    selected = new boolean[seats[0].hand.length];
                    cursor = 0;
                } else {
                    startWait();
                }
                seats[seatB].setAnimation((byte) 1);
                break;
            case 3:
                // Bidding opens with no bids and bidOptions 4. A computer first bidder starts its
                // delay, and the player answers through advance.
                declared = false;
                bidOptions = 4;
                if (currentSeat != 0) {
                    startWait();
                }
                break;
        }
        this.state = newState;
    }

    /**
     * Deals by drawing without replacement. The deck is filled with tiles 1..deck.length, then
     * handSize rounds give each seat in turn one random tile from the remaining pool. Each drawn
     * slot is refilled with the last tile of the pool, so the pool stays packed in
     * deck[0..cardsLeft-1]; after 17 × 3 = 51 draws, the 3 tiles left in deck[0..2] become the
     * kitty.
     */
    private void shuffleDeck() {
        for (byte i = 1; i < deck.length + 1; i++) {
            deck[i - 1] = i;
        }
        // A byte is enough here because the pool holds at most 54 tiles.
        byte cardsLeft = (byte) deck.length;
        byte[][] playerCards = new byte[playerCount][handSize];
        for (int j = 0; j < handSize; j++) {
            for (int p = 0; p < playerCount; p++) {
                int r = GraphicsUtil.nextRandom(cardsLeft);
                playerCards[p][j] = deck[r];
                deck[r] = deck[--cardsLeft];
            }
        }
        for (byte p = 0; p < playerCount; p++) {
            // reset hands each seat its dealt tiles.
            seats[p].reset(playerCards[p]);
        }
        for (int k = 0; k < kitty.length; k++) {
            kitty[k] = deck[k];
        }
        // The selection flags are sized to the full dealt hand. Later code indexes them only up to
        // handLength.
        selected = new boolean[seats[0].hand.length];

        // The kitty is kept in descending order.
        sortTiles((byte) 1, kitty, 0, kitty.length);
    }

    /**
     * Stores a seat's bid. A positive bid becomes the high bid, makes the seat the prospective
     * dealer and sets bidOptions to 4 - bid; for example, bid 1 leaves bidOptions 3.
     */
    private void recordBid(byte seat, int bid) {
        seats[seat].bid = (byte) bid;
        if (bid > 0) {
            openCount = (byte) bid;
            lastSeat = seat;
            bidOptions = 4 - openCount;
        }
        if (bid == 3) {
            declared = true;
        }
        // The last seat to speak closes bidding: with three seats, the third bid arrives while
        // actions is still 2.
        if (!declared && actions == playerCount - 1) {
            declared = true;
        }
        actions++;
        bonusPending = true;
        if (seat != 0) {
            // Computer seats show text 0 for their bid; the player's bid shows none.
            seats[currentSeat].showText((byte) 0);
        }
    }

    /**
     * Freezes input while a just-played or passed group is on show; tickEnd hands the turn on when
     * the count runs out.
     */
    private void startEndTimer() {
        game.frozen = true;
        endTimerActive = true;
        endTicks = 0;
    }

    /**
     * Counts one tick of the end timer. endTicks starts at 0 and the check runs before the
     * increment, so it fires on the twelfth call, clearing focusSeat and calling nextTurn.
     */
    public final void tickEnd() {
        if (endTimerActive) {
            if (endTicks > 10) {
                endTimerActive = false;
                focusSeat = -1;
                nextTurn();
            }
            endTicks++;
        }
    }

    /**
     * Moves the turn to the next seat in orderOf. Outside states 2, 4 and 6 it also clears the
     * table when the turn comes back to the seat whose group stands, and either starts a computer
     * seat's delay or unfreezes input for the player.
     */
    public final void nextTurn() {
        prevSeat = currentSeat;
        currentSeat = orderOf(currentSeat);
        if (state != 2 && state != 4 && state != 6) {
            if (currentSeat == lastPlayer) {
                // Every other seat has passed, so the table is cleared and this seat leads
                // anything.
                storeDiscard(null);
            }
            // Opponent turns are driven by the wait timer and the player's turn by input;
            // chatTimer -1 stops the chatter while an opponent is thinking.
            if (currentSeat != 0) {
                game.frozen = true;
                chatTimer = -1;
                startWait();
            } else {
                game.frozen = false;
                chatTimer = 0;
                autoIndex = 0;
            }
        }
        // A new bidder's turn clears bonusPending, which recordBid sets.
        if (state == 3) {
            bonusPending = false;
        }
    }

    /**
     * Arms the opponent delay. pendingRefresh lets applyPending make one move during it, and
     * tickWait acts when it runs out.
     */
    private void startWait() {
        waitingNext = true;
        pendingRefresh = true;
        waitTicks = 0;
    }

    /**
     * Ends the delay. On a computer seat's turn the turn moves on; on the player's turn it waits
     * for input.
     */
    private void cancelWait() {
        waitingNext = false;
        focusSeat = -1;
        if (currentSeat != 0) {
            nextTurn();
        }
    }

    /**
     * Counts one tick of the delay and acts on the twelfth call, like tickEnd. In bidding it ends
     * the round once declared is set (with a redeal when nobody bid) and otherwise moves to the
     * next bidder; in any other state it just ends the wait.
     */
    public final void tickWait() {
        if (waitingNext) {
            if (waitTicks > 10) {
                if (state == 3) {
                    if (declared) {
                        if (openCount == 0) {
                            changeState((byte) 1);
                        } else {
                            changeState((byte) 4);
                        }
                    } else {
                        cancelWait();
                    }
                } else {
                    cancelWait();
                }
            }
            waitTicks++;
        }
    }

    // seat that plays after the given one
    public final byte orderOf(int idx) {

        // In mode 1 the order is 0 → 1 → 2 → 0; other modes route 1 → 3 → 2. An index not listed,
        // including -1, gives seat 0.
        byte val = 0;
        switch (idx) {
            case 0:
                val = 1;
                break;
            case 1:
                if (mode != 1) {
                    val = 3;
                    break;
                } //fallthrough
            case 3:
                val = 2;
                break;
            case 2:
                val = 0;
                break;
        }
        return val;
    }

    /**
     * True when other is on seatIdx's side. A non-dealer's list includes the seat itself, and the
     * dealer's list is null, so this is false for every other seat when seatIdx is the dealer.
     */
    private boolean isPartner(byte seatIdx, byte other) {
        boolean found = false;
        if (seats[seatIdx].partners != null) {
            for (int j = 0; j < seats[seatIdx].partners.length; j++) {
                if (other == seats[seatIdx].partners[j]) {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }

    /**
     * True when a seat in the partners list holds fewer than threshold tiles; for a non-dealer
     * that includes its own hand, and for the dealer it is false.
     */
    private boolean anyPartnerBelow(byte seatIdx, int threshold) {
        boolean found = false;
        if (seats[seatIdx].partners != null) {
            for (int j = 0; j < seats[seatIdx].partners.length; j++) {
                if (seats[seats[seatIdx].partners[j]].handLength < threshold) {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }

    /**
     * True when other plays against seatIdx: for a non-dealer that means the dealer, and for the
     * dealer either other seat.
     */
    private boolean isRival(byte seatIdx, byte other) {
        boolean found = false;
        if (seats[seatIdx].rivals != null) {
            for (int j = 0; j < seats[seatIdx].rivals.length; j++) {
                if (other == seats[seatIdx].rivals[j]) {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }

    /**
     * For a non-dealer this asks whether the dealer holds fewer than threshold tiles; for the
     * dealer, whether either opponent does.
     */
    private boolean anyRivalBelow(byte seatIdx, int threshold) {
        boolean found = false;
        if (seats[seatIdx].rivals != null) {
            for (int j = 0; j < seats[seatIdx].rivals.length; j++) {
                if (seats[seats[seatIdx].rivals[j]].handLength < threshold) {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }

    /**
     * Records a pass by seat. passedKind and passedRank keep the kind and rank of the group it
     * passed on, which wantsDiscard and chooseDiscard read later for that seat.
     */
    private void skipSeat(byte seat) {
        focusSeat = seat;
        seats[seat].passedKind = lastKind;
        seats[seat].passedRank = lastRank;
        if (seats[seat].visible) {
            // While the seat's box is visible, the first pass advances its cursor by two, and a
            // later pass hides the box.
            if (seats[seat].cursor < 1) {
                seats[seat].cursor++;
                seats[seat].cursor++;
            } else {
                seats[seat].visible = false;
            }
        } else {
            if (passed) {
                // With three seats, the first pass in the passed state is only counted and the
                // second clears that state.
                if (passCount < (playerCount - 2)) {
                    passCount++;
                    return;
                }
                passCount = 0;
                pending = 0;
                passed = false;
            }
            // The pass text (3) is shown for computer seats only.
            if (focusSeat != 0) {
                seats[focusSeat].showText((byte) 3);
            }
        }
    }

    /**
     * Plays tiles from a seat onto the table. The tiles become the group to beat and leave the
     * hand, the seat's and the table's rank counts are updated, qualifying kind 13 and kind 14
     * plays raise the multiplier, and an emptied hand ends the hand.
     */
    private void discardTiles(byte playerIdx, byte[] tiles, byte claimType) {
        // If the previous play came from a seat that is not on this seat's side, its group is
        // re-sorted through meldRank before being replaced.
        if (lastPlayer != -1) {
            if (!isPartner(playerIdx, lastPlayer)) {
                meldRank(lastGroup, lastKind);
            }
        }
        // Player and kind are set before storeDiscard, so meldRank there reads the new kind.
        lastPlayer = playerIdx;
        lastKind = claimType;
        storeDiscard(tiles);
        seats[playerIdx].removeBytes(tiles);
        // passedKind 0 and passedRank 17 clear the seat's last pass record now that it has played.
        seats[playerIdx].passedKind = 0;
        seats[playerIdx].passedRank = 17;

        for (byte b = 0; b < tiles.length; b++) {
            // The guard keeps the seat's count from going below zero.
            if (seats[playerIdx].rankCounts[tileRank(tiles[b]) - 3] > 0) {
                seats[playerIdx].rankCounts[tileRank(tiles[b]) - 3]--;
            }
        }

        seats[playerIdx].showText((byte) 2);
        // Kind 13 and kind 14 plays raise the seat's bombCount.
        if (lastKind == 13 || lastKind == 14) {
            seats[playerIdx].bombCount++;
            // In mode 1 every kind 13 play raises the multiplier; other modes only raise it for
            // six or more tiles. Example: the stake multiplier goes from 1 to 2 after one such
            // play, doubling every score change.
            if (lastKind == 14 || (lastKind == 13 && (mode == 1 || tiles.length >= 6))) {
                seats[playerIdx].showText((byte) 6);
                ++multiplier;
            } else {
                seats[playerIdx].showText((byte) 4);
            }
        }
        if (seats[playerIdx].handLength > 0) {
            // groupTiles sorts the hand plainly for its count, so the player's order is set after.
            groupTiles(playerIdx);
            if (playerIdx == 0) {
                sortHand(playerIdx, sortMode);
            } else {
                sortHand(playerIdx, (byte) 1);
            }
            seats[playerIdx].setAnimation((byte) 3);
        } else {
            // An empty hand ends the hand. outcome 0 marks the winning side and outcome 1 the losing side:
            // the dealer alone against everyone else.
            changeState((byte) 6);
            if (playerIdx == dealer) {
                for (byte b = 0; b < playerCount; b++) {
                    if (b != dealer) {
                        seats[b].outcome = 1;
                        seats[b].setAnimation((byte) 2);
                    } else {
                        seats[b].outcome = 0;
                        seats[b].setAnimation((byte) 1);
                    }
                }
            } else {
                for (byte b = 0; b < playerCount; b++) {
                    if (b != dealer) {
                        seats[b].outcome = 0;
                        seats[b].setAnimation((byte) 1);
                    } else {
                        seats[b].outcome = 1;
                        seats[b].setAnimation((byte) 2);
                    }
                }
            }
            // The seat that emptied its hand shows text 5.
            seats[playerIdx].showText((byte) 5);
        }
        for (byte b = 0; b < tiles.length; b++) {
            // Table counts use slot rank - 3 like the seat counts, so a rank-17 tile lands in slot
            // 14.
            rankCounts[tileRank(tiles[b]) - 3]++;
        }
        // rankCounts holds the ranks already played. topRankLeft becomes 17 until one rank-17 tile
        // has been played, becomes 16 once that tile is out while the rank-16 tile is not, and
        // once both are out becomes the highest lower rank not yet fully played (count below 4).
        if (rankCounts[rankCounts.length - 1] == 1) {
            if (rankCounts[rankCounts.length - 2] == 1) {
                // Example: with both top tiles out and all four rank-15 tiles played, slot 12 is
                // skipped and slot 11, with fewer than four, gives topRankLeft 14.
                for (int b = rankCounts.length - 3; b >= 0; b--) {
                    if (rankCounts[b] != 4) {
                        topRankLeft = (byte) (b + 3);
                        break;
                    }
                }
            } else {
                topRankLeft = 16;
            }
        } else {
            topRankLeft = 17;
        }
        if ((lastKind == 14) || (lastKind == 13)) {
            // roundOver is set after any kind 13 or kind 14 play and is not cleared in this code.
            roundOver = true;
        }
        for (byte b = 0; b < tiles.length; b++) {
            // Played tiles are boxed for the Vector so useItem can draw them back later.
            discardPile.addElement(new Byte(tiles[b]));
        }
    }

    /**
     * Makes tiles the group to beat: a private copy, its rank from meldRank under the current
     * lastKind, then reordered with equal ranks first. null clears the table so the next seat
     * leads.
     */
    private void storeDiscard(byte[] tiles) {
        lastGroup = null;
        if (tiles != null) {
            lastGroup = new byte[tiles.length];
            System.arraycopy(tiles, 0, lastGroup, 0, tiles.length);
            // meldRank sorts the copy plainly first, so lastRank is taken before the grouped sort
            // reorders it.
            lastRank = meldRank(lastGroup, lastKind);
            sortTiles((byte) 2, lastGroup, 0, lastGroup.length);
        } else {
            lastPlayer = -1;
            lastKind = 0;
            lastRank = 0;
        }
    }

    /**
     * Returns the rank that decides which of two groups of one kind is higher: the triple's rank
     * for kinds 4, 5, 9 and 10, the four's rank for kinds 11 and 12, and the highest tile's rank
     * otherwise. tiles is sorted in place first. Example: ranks 9,5,5,5 as kind 4 find the triple
     * at index 1, giving rank 5.
     */
    private byte meldRank(byte[] tiles, byte groupType) {
        sortTiles((byte) 1, tiles, 0, tiles.length);
        byte first = 0;

        switch (groupType) {
            case 6:
            case 7:
            case 8:
            case 13:
            case 0:
            case 1:
            case 2:
            case 3:
                break;

            case 4:
            case 5:
            case 9:
            case 11:
            case 12:
            case 10:
                if (groupType < 11) {
                    // In descending order a triple starts where a tile matches the one two places
                    // on; the first match is the highest triple.
                    for (byte i = 0; i < (tiles.length - 2); i++) {
                        if (tileRank(tiles[i]) == tileRank(tiles[i + 2])) {
                            first = i;
                            break;
                        }
                    }
                } else if (groupType >= 11 && groupType < 13) {
                    // The same scan with a gap of three finds the first four of a kind.
                    for (byte i = 0; i < (tiles.length - 3); i++) {
                        if (tileRank(tiles[i]) == tileRank(tiles[i + 3])) {
                            first = i;
                            break;
                        }
                    }
                }
        }
        return tileRank(tiles[first]);
    }

    /**
     * Tells whether tiles of claimType beat the table. Nothing beats kind 14, and kind 14 beats
     * everything else. Kind 13 beats every other kind, and a kind 13 beats another kind 13 by
     * having more tiles, or as many tiles and a higher rank. Any other kind must match the table's
     * kind and length and rank higher. Example: a pair of 10s (kind 2, rank 10) beats a pair of
     * 9s.
     */
    private boolean canClaim(byte[] tiles, byte claimType) {
        boolean result = false;
        if (lastKind != 14) {
            // An empty table (lastKind 0) accepts any set here, whatever its kind.
            if (lastKind == 0 || ((claimType == 13) && lastKind != 13) || (claimType == 14)) {
                result = true;
            } else if (claimType == lastKind && lastKind == 13) {
                if (tiles.length > lastGroup.length) {
                    result = true;
                } else if (tiles.length == lastGroup.length) {
                    // meldRank here also sorts tiles in place.
                    if (meldRank(tiles, claimType) > lastRank) {
                        result = true;
                    }
                }
            } else if (claimType == lastKind && lastKind != 13 && tiles.length == lastGroup.length) {
                if (meldRank(tiles, claimType) > lastRank) {
                    result = true;
                }
            }
        }
        return result;
    }
 
    /**
     * Settles the hand. Each seat wins or loses multiplier × openCount × itemBonus, and the
     * dealer's share is also multiplied by bonusMultiplier, 2 in mode 1. Example: multiplier 2,
     * openCount 3 and no items give a stake of 6, so a winning dealer gains 12 and each opponent
     * loses 6. The player's new score is stored as game.gold, and gameOver is set when an opponent
     * has reached zero.
     */
    public final void scoreRound() {
        scored = true;
        game.resultDone = false;
        int itemBonus = 1;
        // Prop 1 used this hand multiplies by 10; otherwise prop 3 multiplies by 2. At most one of
        // them applies.
        if (game.propsUsed[1] > 0) {
            itemBonus = 10;
        } else if (game.propsUsed[3] > 0) {
            itemBonus = 2;
        }
        int bonusMultiplier = mode == 1 ? 2 : 3;

        for (int i = 0; i < playerCount; i++) {
            seats[i].scoreChange = 0;
            if (seats[i].outcome == 0) {
                if (i == dealer) {
                    seats[i].scoreChange += (multiplier * openCount) * itemBonus * bonusMultiplier;
                    seats[i].score = seats[i].score + (multiplier * openCount) * itemBonus * bonusMultiplier;
                } else {
                    seats[i].scoreChange += (multiplier * openCount) * itemBonus;
                    seats[i].score = seats[i].score + (multiplier * openCount) * itemBonus;
                }
            } else {
                if (i == dealer) {
                    seats[i].scoreChange -= (multiplier * openCount) * itemBonus * bonusMultiplier;
                    seats[i].score = seats[i].score - (multiplier * openCount) * itemBonus * bonusMultiplier;
                } else {
                    seats[i].scoreChange -= (multiplier * openCount) * itemBonus;
                    seats[i].score = seats[i].score - (multiplier * openCount) * itemBonus;
                }
                // Only losing seats are clamped at zero; winners are not capped.
                if (seats[i].score < 0) {
                    seats[i].score = 0;
                }
            }
        }
        game.gold = seats[0].score;
        game.resultDelay = 0;
        for (int i = 1; i < playerCount; i++) {
            if (seats[i].score <= 0) {
                gameOver = true;
                return;
            }
        }
    }

    // sortType 2 moves groups of equal rank to the front, largest groups first
    private void sortTiles(byte sortType, byte[] tiles, int start, int count) {
        // Every sort type first orders tile numbers descending; a higher tile number never has a
        // lower rank, so this is also descending rank order.
        GraphicsUtil.sortBytesDescending(tiles, 0, count);
        if (sortType == 2) {
            byte[] sorted = new byte[count];
            byte[] marked = new byte[count];
            int ai = 0;

            // v + 1 is the group size tried, from 4 tiles in mode 1 (8 otherwise) down to 2.
            // Example: ranks 9,8,8,8,5 become 8,8,8,9,5.
            byte v = (byte) (mode == 1 ? 3 : 7);
            for (; v > 0; --v) {
                for (byte p = 0; p < (count - v); ++p) {
                    if (marked[p] == 0 && (tileRank(tiles[p]) == tileRank(tiles[p + v]))) {
                        for (byte q = 0; q < (v + 1); ++q) {
                            sorted[ai] = tiles[q + p];
                            marked[q + p] = 1;
                            ++ai;
                        }
                    }

                }
            }

            for (int r = 0; r < count; ++r) {
                // Tiles in no group follow in their descending order.
                if (marked[r] == 0) {
                    sorted[ai] = tiles[r];
                    ++ai;
                }
            }

            for (int r = 0; r < count; ++r) {
                tiles[r] = sorted[r];
            }

        }
    }

    private void sortHand(int seatIdx, byte sortType) {
        sortTiles(sortType, seats[seatIdx].hand, 0 /*start*/, seats[seatIdx].handLength);
    }

    /**
     * Switches the player's hand between plain and grouped order. The selected tiles are collected
     * by value before sorting and marked again afterwards, so the selection follows the tiles
     * rather than their positions.
     */
    public final void toggleSort() {
        if (sortMode == 1) {
            sortMode = 2;
        } else {
            sortMode = 1;
        }
        byte v = 0;
        for (byte i = 0; i < seats[0].handLength; i++) {
            if (selected[i]) {
                v++;
            }
        }
        byte[] temp = new byte[v];
        v = 0;
        for (byte i = 0; i < seats[0].handLength; i++) {
            if (selected[i]) {
                temp[v] = seats[0].hand[i];
                v++;
            }
        }
        sortHand(0, sortMode);
        markSelected(temp);
    }

    /**
     * Maps a tile number to its rank. Below tileBase, each block of tileStep consecutive numbers
     * shares a rank: in mode 1, tiles 1..4 are rank 3, 5..8 rank 4, and so on up to 49..52 at rank
     * 15; tile 53 is rank 16 and 54 is rank 17. A number divisible by tileStep ends its block,
     * hence +2 instead of +3: 8 / 4 + 2 = 4, the same as 5 / 4 + 3.
     */
    private byte tileRank(int tile) {
        byte rank = 0;
        if (tile < tileBase) {
            if (tile % tileStep == 0) {
                rank = (byte) ((tile / tileStep) + 2);
            } else {
                rank = (byte) ((tile / tileStep) + 3);
            }
        } else if (mode == 1) {
            if (tile == tileBase) {
                rank = 16;
            } else {
                rank = 17;
            }
        } else if (tile < tileBase + 2) {
            rank = 16;
        } else {
            rank = 17;
        }
        return rank;
    }

    /**
     * Returns the occurrence-th tile of the given rank, counting from 0 in the seat's current hand
     * order, or 0 when the seat holds fewer; 0 is never a tile number.
     */
    private byte tileAt(byte seat, int rank, int occurrence) {
        byte result = 0;
        int match = 0;
        for (int j = 0; j < seats[seat].handLength; j++) {
            if (tileRank(seats[seat].hand[j]) == rank) {
                if (match == occurrence) {
                    return seats[seat].hand[j];
                }
                match++;
            }
        }
        return result;
    }

    /**
     * Tests for a chain of consecutive ranks built from groups of stepLen - 5 tiles: 6 for
     * singles, 7 for pairs, 8 for triples. tiles must be sorted descending, the top rank may not
     * exceed 14, and there must be at least five tiles. The first and last tile of each group must
     * each be one rank above the matching tile of the next group. Example: ranks 7,7,6,6,5,5 with
     * stepLen 7 pass at j = 0 and j = 2.
     */
    private boolean isStraight(byte[] tiles, byte stepLen) {
        if (tileRank(tiles[0]) <= 14) {
            if (tiles.length >= 5) {
                byte step = (byte) (stepLen - 5);
                for (int j = 0; j < tiles.length - step; j += step) {
                    if (tileRank(tiles[j]) == (tileRank(tiles[j + step]) + 1)) {
                        if (tileRank(tiles[j + (step - 1)]) == (tileRank(tiles[j + step + (step - 1)]) + 1)) {
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Finds the first rank appearing three times, then requires runLen consecutive descending
     * triples starting there: the first and the last tile of each triple are one rank above those
     * of the next. Any extra tiles must sort after those triples.
     */
    private boolean isSequence(byte[] tiles, int runLen) {
        // Tiles before gapStart are attached tiles of higher rank. Example with runLen 2: ranks
        // 12,8,8,8,7,7,7,3 give gapStart 1, and both checked pairs satisfy 8 = 7 + 1.
        int gapStart = -1;
        for (int j = 0; j < tiles.length - 2; j++) {
            if (tileRank(tiles[j]) == tileRank(tiles[j + 2])) {
                gapStart = j;
                break;
            }
        }
        // A chain whose top triple ranks above 14 is rejected.
        if (gapStart != -1 && tileRank(tiles[gapStart]) <= 14) {
            for (int j = 0; j < runLen - 1; j++) {
                if (tileRank(tiles[gapStart + (j * 3)]) == tileRank(tiles[gapStart + 3 + (j * 3)]) + 1
                        && tileRank(tiles[gapStart + 2 + (j * 3)]) == tileRank(tiles[gapStart + 5 + (j * 3)]) + 1) {
                } else {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Returns the kind a tile set forms, or 0: 1 single, 2 pair, 3 triple, 4 triple with a single,
     * 5 triple with a pair, 6 straight of singles, 7 chain of pairs, 8 chain of triples, 9 chain
     * of triples with one tile each, 10 chain of triples with pairs, 11 four with two extra tiles,
     * 12 four with two pairs, 13 one rank four or more times, 14 the top tiles together. tiles is
     * sorted in place, and an empty set gives 0.
     */
    private byte classifyHand(byte[] tiles) {
        int n = 0;
        if (tiles == null) {
            return 0;
        }
        sortTiles((byte) 1, tiles, 0, tiles.length);

        // sizes gets one entry per run of equal ranks, so groupCount is counted first to size it.
        // Example: ranks 8,8,8,4,4 give sizes {3,2}, which is kind 5.
        int groupCount = 1;
        byte run = 1;
        byte groupIdx = 0;
        for (int j = 0; j < tiles.length - 1; j++) {
            if (tileRank(tiles[j]) != tileRank(tiles[j + 1])) {
                groupCount++;
            }
        }
        int[] sizes = new int[groupCount];
        for (int j = 0; j < tiles.length - 1; j++) {
            if (tileRank(tiles[j]) == tileRank(tiles[j + 1])) {
                run++;
            } else {
                sizes[groupIdx] = run;
                groupIdx++;
                run = 1;
            }
        }
        sizes[groupIdx] = run;

        // The checks below read sizes[0] as the largest group.
        GraphicsUtil.sortDescending(sizes);

        switch (tiles.length) {
            case 1:
                if (mode == 1) {
                    n = 1;
                } else {
                    n = 1;
                }
                break;
            case 2:
                if (sizes.length == 1) {
                    n = 2;
                    break;
                }
                // After the descending sort, the top pair appears as tileBase + 1 followed by
                // tileBase.
                if (tiles[0] == tileBase + 1 && tiles[1] == tileBase) {
                    n = 14;
                    break;
                }
                break;
            case 3:
                if (sizes.length == 1) {
                    n = 3;
                    break;
                }
                break;
            case 4:
                if (sizes.length == 1) {
                    n = 13;
                    break;
                }
                if (sizes.length == 2) {
                    if (sizes[0] == 3) {
                        n = 4;
                        break;
                    }
                    // Four top tiles in a row also form kind 14; tile numbers from tileBase + 2 up
                    // are not used by the mode 1 deck.
                    if (tiles[0] == tileBase + 3
                            && tiles[1] == tileBase + 2
                            && tiles[2] == tileBase + 1
                            && tiles[3] == tileBase) {
                        n = 14;
                        break;
                    }
                }
                break;
            case 5:
                if (sizes.length == 1) {
                    n = 13;
                    break;
                }
                if (sizes.length == 2) {
                    if (sizes[0] == 3) {
                        n = 5;
                        break;
                    }
                    break;
                }
                if (sizes.length == 5) {
                    if (isStraight(tiles, (byte) 6)) {
                        n = 6;
                        break;
                    }
                }
                break;
            case 6:
                if (sizes.length == 1) {
                    n = 13;
                    break;
                }
                if (sizes.length == 2) {
                    // Two groups in six tiles: two chained triples are tried first, then a four
                    // with a pair.
                    if (isStraight(tiles, (byte) 8)) {
                        n = 8;
                        break;
                    }
                    if (sizes[0] == 4) {
                        n = 11;
                        break;
                    }
                    break;
                }
                if (sizes.length == 3) {
                    // Three groups in six tiles: three chained pairs, or a four with two singles.
                    if (isStraight(tiles, (byte) 7)) {
                        n = 7;
                        break;
                    }
                    if (sizes[0] == 4) {
                        n = 11;
                        break;
                    }
                    break;
                }
                if (sizes.length == 6) {
                    if (isStraight(tiles, (byte) 6)) {
                        n = 6;
                    }
                }
                break;
            case 7:
                if (sizes.length == 1) {
                    n = 13;
                    break;
                }
                if (sizes.length == tiles.length) {
                    if (isStraight(tiles, (byte) 6)) {
                        n = 6;
                    }
                }
                break;
            case 8:
                if (sizes.length == 1) {
                    n = 13;
                    break;
                }
                if (sizes.length == 3) {
                    // Eight tiles in three groups: 4,2,2 is kind 12, while 3,3,2 counts as two
                    // chained triples with their two attached tiles.
                    if (sizes[0] == 4 && sizes[1] == 2) {
                        n = 12;
                        break;
                    }
                    if (sizes[0] == 3) {
                        if (isSequence(tiles, 2)) {
                            n = 9;
                            break;
                        }
                        break;
                    }
                    break;
                }
                if (sizes.length == 4) {
                    if (isStraight(tiles, (byte) 7)) {
                        n = 7;
                        break;
                    }
                    // Four groups of 3,3,1,1 make two chained triples with two singles.
                    if (sizes[0] == 3) {
                        if (sizes[1] == 3) {
                            if (isSequence(tiles, 2)) {
                                n = 9;
                                break;
                            }
                            break;
                        }
                        break;
                    }
                    break;
                }
                if (sizes.length == 8) {
                    if (isStraight(tiles, (byte) 6)) {
                        n = 6;
                        break;
                    }
                }
                break;
            case 9:
                if (sizes.length == 3) {
                    if (isStraight(tiles, (byte) 8)) {
                        n = 8;
                    }
                    break;
                }
                if (sizes.length == 9) {
                    if (isStraight(tiles, (byte) 6)) {
                        n = 6;
                    }
                }
                break;
            case 10:
                if (sizes.length == 4) {
                    // Ten tiles as two chained triples with two pairs.
                    if (sizes[0] == 3 && sizes[1] == 3 && sizes[2] == 2 && isSequence(tiles, 2)) {
                        n = 10;
                    }
                    break;
                }
                if (sizes.length == 5) {
                    if (isStraight(tiles, (byte) 7)) {
                        n = 7;
                    }
                    break;
                }
                if (sizes.length == 10) {
                    if (isStraight(tiles, (byte) 6)) {
                        n = 6;
                    }
                }
                break;
            case 11:
                if (sizes.length == tiles.length) {
                    if (isStraight(tiles, (byte) 6)) {
                        n = 6;
                    }
                }
                break;
            case 12:
                if (sizes.length == 4) {
                    // Twelve tiles in four groups of three: a chain of four triples, or three
                    // chained triples with the fourth triple's tiles as attachments.
                    if (sizes[0] == 3 && sizes[1] == 3 && sizes[2] == 3) {
                        if (isStraight(tiles, (byte) 8)) {
                            n = 8;
                            break;
                        }
                        if (isSequence(tiles, 3)) {
                            n = 9;
                            break;
                        }
                        break;
                    }
                    break;
                }
                if (sizes.length == 5) {
                    if (sizes[0] == 3 && sizes[1] == 3 && sizes[2] == 3
                            && isSequence(tiles, 3)) {
                        n = 9;
                        break;
                    }
                    break;
                }
                if (sizes.length == 6) {
                    if (isStraight(tiles, (byte) 7)) {
                        n = 7;
                        break;
                    }
                    if (sizes[0] == 3 && sizes[1] == 3
                            && sizes[2] == 3 && isSequence(tiles, 3)) {
                        n = 9;
                        break;
                    }
                    break;
                }
                if (sizes.length == 12) {
                    if (isStraight(tiles, (byte) 6)) {
                        n = 6;
                    }
                }
                break;
            case 14:
                if (sizes.length == 7) {
                    if (isStraight(tiles, (byte) 7)) {
                        n = 7;
                    }
                }
                break;
            case 15:
                if (sizes.length == 5) {
                    if (sizes[0] == 3 && sizes[1] == 3 && sizes[2] == 3
                            && sizes[3] == 3 && isStraight(tiles, (byte) 8)) {
                        n = 8;
                    }
                    break;
                }
                if (sizes.length == 6) {
                    if (sizes[0] == 3 && sizes[1] == 3 && sizes[2] == 3
                            && sizes[3] == 2 && isSequence(tiles, 3)) {
                        n = 10;
                    }
                    break;
                }
                break;
            case 16:
                if (sizes.length == 6) {
                    if (sizes[0] == 3 && sizes[1] == 3 && sizes[2] == 3
                            && sizes[3] == 3 && isSequence(tiles, 4)) {
                        n = 9;
                    }
                    break;
                }
                if (sizes.length == 8) {
                    if (isStraight(tiles, (byte) 7)) {
                        n = 7;
                        break;
                    }
                    if (sizes[0] == 3 && sizes[1] == 3 && sizes[2] == 3
                            && sizes[3] == 3 && sizes[4] == 1 && isSequence(tiles, 4)) {
                        n = 9;
                        break;
                    }
                    break;
                }
                break;
            case 18:
                if (sizes.length == 6) {
                    if (sizes[0] == 3 && sizes[1] == 3 && sizes[2] == 3
                            && sizes[3] == 3 && sizes[4] == 3 && isStraight(tiles, (byte) 8)) {
                        n = 8;
                    }
                    break;
                }
                if (sizes.length == 9) {
                    if (isStraight(tiles, (byte) 7)) {
                        n = 7;
                    }
                    break;
                }
                break;
            case 20:
                // Twenty tiles: eight or ten groups are checked here, while seven or nine go to
                // the five-triple check below.
                if (sizes.length != 7 && sizes.length != 9) {
                    if (sizes.length == 8) {
                        if (sizes[0] == 3 && sizes[1] == 3 && sizes[2] == 3
                                && sizes[3] == 3 && sizes[4] == 2) {
                            if (isSequence(tiles, 4)) {
                                n = 10;
                            }
                            break;
                        }
                        if (sizes[0] == 3 && sizes[1] == 3 && sizes[2] == 3
                                && sizes[3] == 3 && sizes[4] == 3
                                && isSequence(tiles, 5)) {
                            n = 9;
                        }
                        break;
                    }
                    if (sizes.length == 10) {
                        if (isStraight(tiles, (byte) 7)) {
                            n = 7;
                            break;
                        }
                        if (sizes[0] == 3 && sizes[1] == 3 && sizes[2] == 3
                                && sizes[3] == 3 && sizes[4] == 3
                                && isSequence(tiles, 5)) {
                            n = 9;
                        }
                        break;
                    }
                    break;
                }
                if (sizes[0] == 3 && sizes[1] == 3 && sizes[2] == 3
                        && sizes[3] == 3 && sizes[4] == 3
                        && isSequence(tiles, 5)) {
                    n = 9;
                }
                break;
        }
        return (byte) n;
    }

    /**
     * Runs an opponent's deferred move once per startWait. In the bidding state, the seat's hand
     * strength becomes a bid: 5..6 bids 1, 7..8 bids 2, 9 or more bids 3, and 4 or less passes.
     */
    public final void applyPending() {
        if (pendingRefresh) {
            switch (state) {
                case 3:
                    int bid = 0;
                    byte b = currentSeat;
                    byte strength = seats[b].strength;
                    if (strength <= 4 || strength >= 7) {
                        if (strength > 6 && strength < 9) {
                            bid = 2;
                        } else if (strength > 8) {
                            bid = 3;
                        }
                    } else {
                        bid = 1;
                    }
                    if (bid != 0) {
                        // A bid equal to the current high bid is raised by one while that stays
                        // below 3, and a bid below it becomes a pass. With openCount 2, a strength of
                        // 8 (bid 2) becomes a bid of 3, and a strength of 5 (bid 1) becomes 0.
                        if (bid == openCount && bid < 3) {
                            bid = openCount + 1;
                        } else if (bid < openCount) {
                            bid = 0;
                        }
                    }
                    recordBid(b, bid);
                    break;
                case 5:
                    // During play, a computer seat's choice is made and played or passed at once.
                    chooseDiscard(currentSeat);
            }
            pendingRefresh = false;
        }
    }

    /**
     * Decides whether a computer seat should play now rather than pass, and may set urgent to make
     * later choices more aggressive. A low playsLeft means few plays are left to empty the hand.
     */
    private boolean wantsDiscard(byte seat) {
        boolean result = false;
        // threshold is minMeld, 3 in mode 1: a seat with fewer tiles counts as nearly out.
        byte threshold = minMeld;

        // Leading is always wanted; urgent is set when fewer than three plays remain.
        if (lastPlayer == -1) {
            result = true;
            if (seats[seat].playsLeft < 3) {
                seats[seat].urgent = true;
            }
        } else {
            // With one play left the seat plays at once.
            if (seats[seat].playsLeft == 1) {
                seats[seat].urgent = true;
                return true;
            }
            // The group is a partner's, no rival is nearly out, and the group is strong (a kind
            // above 5, or a triple with an attachment ranked above 9) or the partner is nearly
            // out: the seat lets it stand.
            if (isPartner(seat, lastPlayer) && !anyRivalBelow(seat, threshold)
                    && (lastKind > 5 || (lastKind == 5 || lastKind == 4) && lastRank > 9
                    || seats[lastPlayer].handLength < threshold)) {
                return false;
            }
            // The group is the dealer's, the next seat is a partner, this side has someone nearly
            // out while the dealer is not, the rank is below 13, and the next seat last passed on
            // this kind at a lower rank: the seat passes.
            if ((lastPlayer == dealer) && isPartner(seat, orderOf(seat)) && anyPartnerBelow(seat, threshold)
                    && (seats[lastPlayer].handLength >= threshold) && (lastRank < 13) && (seats[orderOf(seat)].passedKind
                    == lastKind) && (seats[orderOf(seat)].passedRank < lastRank)) {
                return false;
            }
            // A rival's group while a rival is nearly out calls for an urgent play.
            if (isRival(seat, lastPlayer) && anyRivalBelow(seat, threshold)) {
                result = true;
                seats[seat].urgent = true;
            } else if ((seats[seat].playsLeft < 3) && (isRival(seat, lastPlayer) || !anyPartnerBelow(seat, threshold))) {
                seats[seat].urgent = true;
                result = true;
            } else if (isPartner(seat, lastPlayer) && isRival(seat, orderOf(seat)) && seats[orderOf(seat)].handLength < threshold
                    && isPartner(seat, lastPlayer) && (lastRank < 13)
                    && ((lastKind != 1) || ((lastKind == 1) && (seats[seat].highRank != 17)))) {
                // Reached when the partner's group ranks below 13 and the next seat is a rival
                // with fewer than threshold tiles; a single is answered only when the seat's
                // highest rank is not 17.
                result = true;
                seats[seat].urgent = true;
            } else if (isPartner(seat, lastPlayer)
                    && prevSeat == dealer && (seats[lastPlayer].handLength < threshold || lastRank > 9)) {
                // A partner's group that came after the dealer's turn stands when the partner is
                // nearly out or the group ranks above 9.
                return false;
            } else if (isRival(seat, lastPlayer)) {
                result = true;
            } else if (seats[seat].playsLeft < 3) {
                result = true;
                seats[seat].urgent = true;
            } else if (lastRank < 13) {
                // Otherwise, only a group ranked below 13 is answered.
                result = true;
            }
        }
        return result;
    }

    /**
     * Rebuilds the seat's per-rank counts from its current hand, slot rank - 3; groupTiles depends
     * on these.
     */
    private void countRanks(byte seat) {
        for (int i = 0; i < seats[seat].rankCounts.length; i++) {
            seats[seat].rankCounts[i] = 0;
        }
        for (int i = 0; i < seats[seat].handLength; i++) {
            seats[seat].rankCounts[tileRank(seats[seat].hand[i]) - 3]++;
        }
    }

    /**
     * Analyzes a hand for the computer logic. It computes strength (hand strength used for bidding),
     * the runMap rows, the groups by size, playsLeft (an estimate of the plays needed
     * to empty the hand) and the highest and lowest single and pair ranks.
     */
    private void groupTiles(byte seat) {
        int tileIdx = 0;
        int slotIdx = 0;
        // A plain sort puts equal ranks next to each other with the highest first, which every
        // scan below relies on.
        sortHand(seat, (byte) 1);

        // mode 1 scoring: 4 points for a four of a kind, 2 for a triple, 4 for holding rank 17, 3
        // for holding rank 16, 2 per rank-15 tile (three at most), plus 2 per single run and 3 per
        // pair run found on the previous call. holdsTopPair marks holding both rank-16 and rank-17
        // tiles.
        if (mode == 1) {
            seats[seat].holdsTopPair = false;
            for (int j = 0; j < seats[seat].rankCounts.length; j++) {
                switch (seats[seat].rankCounts[j]) {
                    case 4:
                        tileIdx += 4;
                        break;
                    case 3:
                        tileIdx += 2;
                        break;
                    default:
                        break;
                }
            }
            // Example: a four of 7s, the rank-17 tile and two rank-15 tiles with no runs score 4 +
            // 4 + 2 × 2 = 12, which bids 3.
            if (seats[seat].rankCounts[14] > 0) {
                tileIdx += 4;
            }
            if (seats[seat].rankCounts[13] > 0) {
                tileIdx += 3;
            }
            if (seats[seat].rankCounts[12] > 0 && seats[seat].rankCounts[12] < 4) {
                tileIdx += seats[seat].rankCounts[12] << 1;
            }
            tileIdx += 2 * seats[seat].runCounts[0] + 3 * seats[seat].runCounts[1];
            seats[seat].strength = (byte) tileIdx;
            if (seats[seat].rankCounts[14] == 1 && seats[seat].rankCounts[13] == 1) {
                seats[seat].holdsTopPair = true;
            }
        } else {
            seats[seat].holdsTopPair = false;
            // Other modes score only ranks held four or more times and weight the top ranks per
            // tile held.
            for (int i = 0; i < seats[seat].rankCounts.length; i++) {
                if (seats[seat].rankCounts[i] > 4) {
                    tileIdx += 4;
                } else if (seats[seat].rankCounts[i] == 4) {
                    tileIdx += 3;
                }
            }
            if (seats[seat].rankCounts[14] > 0) {
                tileIdx += 3 * seats[seat].rankCounts[14];
            }
            if (seats[seat].rankCounts[13] > 0) {
                tileIdx += 2 * seats[seat].rankCounts[13];
            }
            if (seats[seat].rankCounts[12] > 0 && seats[seat].rankCounts[12] < 4) {
                tileIdx += seats[seat].rankCounts[12];
            }
            tileIdx += seats[seat].runCounts[0] + 2 * seats[seat].runCounts[1];
            seats[seat].strength = (byte) tileIdx;
            if (seats[seat].rankCounts[14] == 2 && seats[seat].rankCounts[13] == 2) {
                seats[seat].holdsTopPair = true;
            }
        }

        // runMap row 2 maps runs of two or more consecutive triples, row 1 runs of three or
        // more pair ranks and row 0 runs of five or more single ranks. Only ranks 3..14 (slots
        // 0..11) can be part of a run.
        tileIdx = 0;
        slotIdx = 0;
        for (int row = 0; row < seats[seat].runMap.length; row++) {
            for (int col = 0; col < seats[seat].runMap[row].length; col++) {
                seats[seat].runMap[row][col] = 0;
            }
        }
        // runs of consecutive triples
        for (int i = 0; i < 12; i++) {
            if (seats[seat].rankCounts[i] == 3) {
                tileIdx = i;
                slotIdx = i;
                for (int j = i + 1; j < 12; j++) {
                    if (seats[seat].rankCounts[j] != 3) {
                        slotIdx = j - 1;
                        break;
                    }
                    if (j == 11) {
                        slotIdx = 11;
                        break;
                    }
                }
                // A triple run needs two or more consecutive triple ranks; a lone triple is left
                // for the groups.
                if (slotIdx - tileIdx > 0) {
                    for (int j = tileIdx; j <= slotIdx; j++) {
                        seats[seat].runMap[2][j] = seats[seat].rankCounts[j];
                    }
                    i = slotIdx;
                    i++;
                }
            }
        }
        // runs of consecutive pairs
        int trimStart = 0;
        int trimEnd = 0;
        for (int i = 0; i < 12; i++) {
            if ((seats[seat].rankCounts[i] == 2 || seats[seat].rankCounts[i] == 3) && seats[seat].runMap[2][i] == 0) {
                tileIdx = i;
                slotIdx = i;
                trimStart = 0;
                trimEnd = 0;
                for (int j = i + 1; j < 12; j++) {
                    // A pair run stops at a rank with fewer than two tiles, a four, a rank already
                    // in a triple run, or a triple too far into the run or too high.
                    if (seats[seat].rankCounts[j] < 2
                            || seats[seat].rankCounts[j] == 4
                            || seats[seat].runMap[2][j] > 0
                            || (seats[seat].rankCounts[j] > 2
                            && (j - tileIdx > 2 || j + 3 > 10))) {
                        slotIdx = j - 1;
                        break;
                    }
                    if (j == 11) {
                        slotIdx = 11;
                        break;
                    }
                }
                // Three or more consecutive ranks are needed; a triple at the start is dropped
                // while the run keeps at least three ranks.
                if (slotIdx - tileIdx > 1) {
                    if (i == tileIdx && seats[seat].rankCounts[tileIdx] > 2 && slotIdx - tileIdx - 2 > 0) {
                        trimStart++;
                    }
                    if (i == slotIdx && seats[seat].rankCounts[slotIdx] > 2 && slotIdx - (tileIdx + trimStart) - 2 > 0) {
                        trimEnd++;
                    }
                    for (int j = tileIdx + trimStart; j <= slotIdx - trimEnd; j++) {
                        seats[seat].runMap[1][j] = seats[seat].rankCounts[j];
                    }
                    i = slotIdx - trimEnd;
                    i++;
                }
            }
        }
        // straights of single ranks
        for (int i = 0; i < 12; i++) {
            if (seats[seat].rankCounts[i] > 0 && seats[seat].runMap[1][i] == 0 && seats[seat].runMap[2][i] == 0) {
                tileIdx = i;
                slotIdx = i;
                trimStart = 0;
                trimEnd = 0;
                int singles = 0;
                if (seats[seat].rankCounts[i] == 1) {
                    singles++;
                }
                for (int j = i + 1; j < 12; j++) {
                    if (seats[seat].rankCounts[j] == 1) {
                        singles++;
                    }
                    if (seats[seat].rankCounts[j] == 0 || seats[seat].runMap[2][j] > 0 || seats[seat].runMap[1][j] > 0 || (seats[seat].rankCounts[j] > 2 && j - tileIdx > 4)) {
                        slotIdx = j - 1;
                        break;
                    }
                    if (j == 11) {
                        slotIdx = 11;
                        break;
                    }
                }
                // A straight needs five or more ranks, and more than half its span must be ranks
                // held once. Example: ranks 5..9 have span 4, so singles must exceed 4 >> 1 = 2,
                // meaning at least three of them held once.
                if (slotIdx - tileIdx > 3 && singles > slotIdx - tileIdx >> 1) {
                    // A rank held twice or more at either end is trimmed while the straight still
                    // keeps five ranks.
                    if (seats[seat].rankCounts[tileIdx] > 1 && slotIdx - tileIdx - 4 > 0) {
                        trimStart++;
                    }
                    if (seats[seat].rankCounts[slotIdx] > 1 && slotIdx - (tileIdx + trimStart) - 4 > 0) {
                        trimEnd++;
                    }
                    for (int j = tileIdx + trimStart; j <= slotIdx - trimEnd; j++) {
                        seats[seat].runMap[0][j] = seats[seat].rankCounts[j];
                    }
                    i = slotIdx - trimEnd;
                    i++;
                }
            }
        }
        // runCounts[row] counts the runs in each runMap row by counting nonzero-to-zero
        // transitions. A run reaching slot 11 is not counted.
        for (int row = 0; row < 3; row++) {
            seats[seat].runCounts[row] = 0;
            for (int col = 1; col < 12; col++) {
                if (seats[seat].runMap[row][col] == 0 && seats[seat].runMap[row][col - 1] > 0) {
                    seats[seat].runCounts[row]++;
                }
            }
        }
        // Counts spare tiles that runs leave over: one per rank held 2 or 4 times in a straight or
        // 3 times in a pair run, and two per rank held 3 times in a straight.
        tileIdx = 0;
        slotIdx = 0;
        for (int i = 0; i < 12; i++) {
            if (seats[seat].runMap[0][i] == 2 || seats[seat].runMap[0][i] == 4 || seats[seat].runMap[1][i] == 3) {
                tileIdx++;
            }
            if (seats[seat].runMap[0][i] == 3) {
                slotIdx += 2;
            }
        }
        seats[seat].runTiles[0] = null;
        seats[seat].runTiles[1] = null;
        if (tileIdx != 0 || slotIdx != 0) {
            if (tileIdx > 0) {
                seats[seat].runTiles[0] = new byte[tileIdx];
            }
            if (slotIdx > 0) {
                seats[seat].runTiles[1] = new byte[slotIdx];
            }
            trimStart = 0;
            trimEnd = 0;
            for (int i = 0; i < 12; i++) {
                if (seats[seat].runMap[0][i] == 2
                        || seats[seat].runMap[0][i] == 4
                        || seats[seat].runMap[1][i] == 3) {
                    // The first tiles of that rank in hand order are taken as the spares; tiles of
                    // equal rank are interchangeable in play.
                    seats[seat].runTiles[0][trimStart] = tileAt(seat, i + 3, 0);
                    trimStart++;
                }
                if (seats[seat].runMap[0][i] == 3) {
                    seats[seat].runTiles[1][trimEnd] = tileAt(seat, i + 3, 0);
                    seats[seat].runTiles[1][trimEnd + 1] = tileAt(seat, i + 3, 1);
                    trimEnd += 2;
                }
            }
        }
        byte[] bytes = new byte[seats[seat].handLength];
        boolean[] taken = new boolean[bytes.length];
        int cursor = 0;
        int offset = 0;
        for (int i = 0; i < seats[seat].groups.length; i++) {
            seats[seat].groups[i] = null;
        }

        // Collects equal-rank groups of 4, 3 and 2 tiles, then the leftover singles, into
        // groups[v], skipping ranks already used by a run. Ranks held five or more times are
        // left out.
        for (int v = 3; v > 0; v--) {
            // The hand is sorted descending, so hand[i] and hand[i + v] share a rank only when v +
            // 1 equal tiles start at i. Example: ranks 9,9,9,7,7,5 give groups[2] the three 9s,
            // groups[1] the two 7s and groups[0] the 5.
            for (int i = 0; i < bytes.length - v; i++) {
                if (!taken[i]) {
                    boolean flag = true;
                    slotIdx = tileRank(seats[seat].hand[i]) - 3;
                    if (slotIdx < 12) {
                        if (((seats[seat].runMap[0][slotIdx] > 0) || (seats[seat].runMap[1][slotIdx] > 0))
                                || (seats[seat].runMap[2][slotIdx] > 0)) {
                            flag = false;
                        }
                    }
                    if (flag && (tileRank(seats[seat].hand[i]) != tileRank(seats[seat].hand[i + v]))) {
                        flag = false;
                    }
                    if (flag && seats[seat].rankCounts[slotIdx] > 4) {
                        flag = false;
                    }
                    if (flag) {
                        for (int k = 0; k < v + 1; k++) {
                            bytes[cursor] = seats[seat].hand[k + i];
                            taken[k + i] = true;
                            cursor++;
                        }
                    }
                }
            }
            // Groups of v + 1 tiles go into groups[v] in hand order, so each list runs from its
            // highest group to its lowest.
            if (cursor - offset != 0) {
                seats[seat].groups[v] = new byte[cursor - offset];
                System.arraycopy(bytes, offset, seats[seat].groups[v], 0, cursor - offset);
            }
            offset = cursor;
        }

        for (int i = 0; i < bytes.length; i++) {
            if (!taken[i]) {
                boolean flag = true;
                slotIdx = tileRank(seats[seat].hand[i]) - 3;
                if (slotIdx < 12) {
                    if (((seats[seat].runMap[0][slotIdx] > 0) || (seats[seat].runMap[1][slotIdx] > 0))
                            || (seats[seat].runMap[2][slotIdx] > 0)) {
                        flag = false;
                    }
                }
                if (flag && (seats[seat].rankCounts[slotIdx] > 4)) {
                    flag = false;
                }
                if (flag) {
                    bytes[cursor] = seats[seat].hand[i];
                    cursor++;
                }
            }
        }
        if (cursor - offset != 0) {
            seats[seat].groups[0] = new byte[cursor - offset];
            System.arraycopy(bytes, offset, seats[seat].groups[0], 0, cursor - offset);
        }
        // Run spares join the singles and pairs, and the merged list is sorted descending again.
        for (int i = 0; i < seats[seat].runTiles.length; i++) {
            if (seats[seat].runTiles[i] != null) {
                if (seats[seat].groups[i] != null) {
                    byte[] merged = new byte[seats[seat].groups[i].length + seats[seat].runTiles[i].length];
                    System.arraycopy(seats[seat].groups[i], 0, merged, 0,
                            seats[seat].groups[i].length);
                    for (int k = seats[seat].groups[i].length; k < merged.length; k++) {
                        merged[k] = seats[seat].runTiles[i][k - seats[seat].groups[i].length];
                    }
                    seats[seat].groups[i] = null;
                    seats[seat].groups[i] = new byte[merged.length];
                    System.arraycopy(merged, 0, seats[seat].groups[i], 0, merged.length);
                    sortTiles((byte) 1, seats[seat].groups[i], 0, seats[seat].groups[i].length);
                } else {
                    seats[seat].groups[i] = null;
                    seats[seat].groups[i] = new byte[seats[seat].runTiles[i].length];
                    System.arraycopy(seats[seat].runTiles[i], 0, seats[seat].groups[i], 0,
                            seats[seat].runTiles[i].length);
                    sortTiles((byte) 1, seats[seat].groups[i], 0, seats[seat].groups[i].length);
                }
            }
        }
        tileIdx = 0;
        slotIdx = 0;
        int triples = 0;
        int quads = 0;
        // tileIdx and slotIdx are reused here as the number of singles and of pairs; groups[1]
        // holds two tiles per pair and groups[3] four per four.
        if (seats[seat].groups[0] != null) {
            tileIdx = seats[seat].groups[0].length;
        }
        if (seats[seat].groups[1] != null) {
            slotIdx = seats[seat].groups[1].length >> 1;
        }
        if (seats[seat].groups[2] != null) {
            triples = seats[seat].groups[2].length / 3;
        }
        if (seats[seat].groups[3] != null) {
            quads = seats[seat].groups[3].length >> 2;
        }
        // playsLeft adds up the separate plays (singles, pairs, triples, fours, runs) and subtracts
        // triple runs. Triples that can carry a single or a pair are then subtracted, because each
        // can absorb one of those plays.
        if (mode == 1) {
            seats[seat].playsLeft = tileIdx + slotIdx + triples + quads
                    + seats[seat].runCounts[0] + seats[seat].runCounts[1]
                    - seats[seat].runCounts[2];
            // Example: 3 singles, 1 pair, 2 triples and no runs give 6 plays, minus min(2, 4) for
            // the triples that can carry them, so 4 remain.
            if (!seats[seat].holdsTopPair && (tileIdx + slotIdx > 0)) {
                if (tileIdx + slotIdx >= triples) {
                    seats[seat].playsLeft -= triples;
                } else {
                    seats[seat].playsLeft -= tileIdx + slotIdx;
                }
            }
        } else {
            // Ranks held five to eight times are left out of groups and counted here as one play
            // each.
            int fives = 0;
            int sixes = 0;
            int sevens = 0;
            int eights = 0;
            for (int i = 0; i < seats[seat].rankCounts.length; i++) {
                if (seats[seat].rankCounts[i] > 4) {
                    if (seats[seat].rankCounts[i] == 5) {
                        fives++;
                    }
                    if (seats[seat].rankCounts[i] == 6) {
                        sixes++;
                    }
                    if (seats[seat].rankCounts[i] == 7) {
                        sevens++;
                    }
                    if (seats[seat].rankCounts[i] == 8) {
                        eights++;
                    }
                }
            }
            seats[seat].playsLeft = eights + sevens + sixes + fives + quads + triples + slotIdx
                    + tileIdx + seats[seat].runCounts[0]
                    + seats[seat].runCounts[1] - seats[seat].runCounts[2];
            // In these modes only pairs are counted as attachments that triples can absorb.
            if (!seats[seat].holdsTopPair && slotIdx > 0) {
                if (slotIdx >= triples) {
                    seats[seat].playsLeft -= triples;
                } else {
                    seats[seat].playsLeft -= slotIdx;
                }
            }
        }
        // The held top tiles can leave together as one kind 14 play, saving one play.
        if (seats[seat].holdsTopPair) {
            seats[seat].playsLeft--;
        }

        byte lowSingle = 0;
        byte highSingle = 0;
        byte lowPair = 0;
        byte highPair = 0;

        seats[seat].highRank = 0;
        seats[seat].lowRank = 0;
        seats[seat].lowSize = 0;
        seats[seat].highSize = 0;
        seats[seat].singleCount = 0;
        seats[seat].pairCount = 0;
        // Each groups list runs from highest to lowest, so index 0 gives the highest rank and the
        // last index the lowest.
        if (seats[seat].groups[0] != null) {
            lowSingle = tileRank(seats[seat].groups[0][seats[seat].groups[0].length - 1]);
            highSingle = tileRank(seats[seat].groups[0][0]);
        }
        if (seats[seat].groups[1] != null) {
            lowPair = tileRank(seats[seat].groups[1][seats[seat].groups[1].length - 1]);
            highPair = tileRank(seats[seat].groups[1][0]);
        }
        if (highSingle >= highPair) {
            seats[seat].highRank = highSingle;
            seats[seat].highSize = 1;
        } else {
            seats[seat].highRank = highPair;
            seats[seat].highSize = 2;
        }
        if (lowSingle <= lowPair) {
            seats[seat].lowRank = lowSingle;
            seats[seat].lowSize = 1;
        } else {
            seats[seat].lowRank = lowPair;
            seats[seat].lowSize = 2;
        }
        // Singles and pairs are counted over ranks 3..13 only.
        for (int i = 0; i <= 10; i++) {
            if (seats[seat].rankCounts[i] == 1) {
                seats[seat].singleCount++;
            } else if (seats[seat].rankCounts[i] == 2) {
                seats[seat].pairCount++;
            }
        }
    }

    /**
     * Chooses a play for a seat and carries it out. When a group stands, a suggest method for its
     * kind looks for a higher group of the same shape, falling back to a four, the top tiles, or,
     * when urgent, a broken-up larger group. When leading, a fixed order of preferences is tried.
     * For the player the result is only marked as a hint; a computer seat plays it when canClaim
     * accepts it and passes otherwise.
     */
    private void chooseDiscard(byte seat) {
        seats[seat].urgent = false;

        byte[] discard = null;
        byte kind;
        if ((kind = lastKind) != 0) {

            // Each table kind maps to the helper for that shape: 4 and 5 attach kind - 3 tiles to
            // a triple, 6..8 chain kind - 5 tiles per rank, 9 and 10 attach kind - 8 tiles per
            // triple, and 11 and 12 attach two sets of kind - 10 tiles to a four.
            switch (lastKind) {
                case 1:
                case 2:
                case 3:
                    discard = suggestMeld(seat, lastKind);
                    break;
                case 4:
                case 5:
                    discard = suggestSet(seat, lastKind);
                    break;
                case 6:
                case 7:
                case 8:
                    discard = suggestRun(seat, lastKind);
                    break;
                case 9:
                case 10:
                    discard = suggestSequence(seat, lastKind);
                    break;
                case 11:
                case 12:
                    discard = suggestFourWithTwo(seat, lastKind);
                    break;
            }
            // A seat turns to a kind 13 or kind 14 play only against the other side, only when
            // nothing can beat kind 14 is not already on the table, and only when it is close to
            // going out or urgent.
            if (discard == null && !isPartner(seat, lastPlayer) && lastKind != 14) {
                // Close to going out means urgent, fewer than three plays left, or runs making up
                // all but one of the plays left.
                if (seats[seat].urgent || seats[seat].playsLeft < 3
                        || (seats[seat].runCounts[0] + seats[seat].runCounts[1]) >= (seats[seat].playsLeft - 1)) {
                    if (discard == null) {
                        discard = suggestFour(seat);
                        kind = classifyHand(discard);
                    }
                    if (discard == null) {
                        discard = suggestTopPair(seat);
                        kind = classifyHand(discard);
                    }
                }

                if ((discard == null) && seats[seat].urgent) {
                    byte[] forced = null;
                    byte size = lastKind;
                    byte who = seat;
                    switch (size) {
                        case 1:
                        case 2:
                            // Against a single or pair, searching from the top rank down, it takes
                            // size tiles from a rank held more than size times that beats
                            // lastRank. Example: against a single 10, three rank-12 tiles give up
                            // one 12.
                            for (int slot = seats[who].rankCounts.length - 1; slot > 0; slot--) {
                                if (seats[who].rankCounts[slot] > size && slot + 3 > lastRank
                                        && ((seats[who].singleCount + seats[who].pairCount) >= (seats[who].playsLeft >> 1)
                                        || (seats[who].runCounts[0] + seats[who].runCounts[1]) >= (seats[who].playsLeft - 1)
                                        || seats[who].urgent)) {
                                    forced = new byte[size];
                                    for (int k = 0; k < forced.length; k++) {
                                        forced[k] = tileAt(who, slot + 3, k);
                                    }
                                    break;
                                }
                            }
                            break;
                    }
                    discard = forced;
                }
            }
        } else {
            byte b = seat;
            byte[] choice = null;
            // A lead resets the player's hint stepping.
            autoIndex = 0;
            search: {
                // Seats with more than one play left go through the tactical checks; with one play
                // left, the fallback order below finds it.
                if (seats[b].playsLeft > 1) {
                    if (seats[b].playsLeft == 2) {
                        // Two plays left while holding both top tiles: the seat leads them.
                        if (seats[b].holdsTopPair) {
                            choice = suggestTopPair(b);
                            break search;
                        }
                        // Holding the highest rank still out with two plays left makes the seat
                        // urgent.
                        if (seats[b].highRank == topRankLeft) {
                            seats[b].urgent = true;
                        }
                    }

                    // A non-dealer whose side has someone nearly out feeds the next seat when it
                    // is a partner: a single when the partner holds one tile, or the suggestSet
                    // result when it holds two, each only if the partner's last pass does not show
                    // it would be stuck.
                    if ((b != dealer) && anyPartnerBelow(b, minMeld)) {
                        byte next = orderOf(b);
                        if (isPartner(b, next) && (seats[b].lowRank < 13)) {
                            if (seats[next].handLength == 1) {
                                // The hand is sorted descending, so hand[handLength - 1] is the
                                // seat's lowest tile.
                                if ((seats[next].passedKind != 1 || seats[next].passedRank > seats[b].lowRank)
                                        && (seats[next].passedRank > tileRank(seats[b].hand[seats[b].handLength - 1]))) {
                                    choice = new byte[1];
                                    choice[0] = seats[b].hand[seats[b].handLength - 1];
                                    break search;
                                }
                            } else if (seats[next].handLength == 2
                                    && (seats[next].passedKind != 2 || seats[next].passedRank > seats[b].lowRank)
                                    && (choice = suggestSet(b, (byte) 0)) != null) {
                                break search;
                            }
                        }
                    }
                    // When the other side is down to one or two tiles, the seat avoids leading a
                    // single or a pair of that size. If it cannot, it sets urgent so that later
                    // searches play their strongest tiles.
                    if (b == dealer) {
                        for (int other = 0; other < playerCount; other++) {
                            if ((other != b) && (seats[other].handLength < minMeld)) {
                                // A rival holding one tile makes the dealer lead a pair; a rival
                                // holding two makes it lead a single.
                                if (seats[other].handLength == 1) {
                                    if ((choice = suggestMeld(b, (byte) 2)) == null) {
                                        seats[b].urgent = true;
                                        break;
                                    }
                                    break search;
                                }
                                if (seats[other].handLength != 2) {
                                    break;
                                }
                                if ((choice = suggestMeld(b, (byte) 1)) == null) {
                                    seats[b].urgent = true;
                                    break;
                                }
                                break search;
                            }
                        }
                    } else if (seats[dealer].handLength < minMeld) {
                        if (seats[dealer].handLength == 1) {
                            if ((choice = suggestMeld(b, (byte) 2)) != null) {
                                break search;
                            }
                            seats[b].urgent = true;
                        } else if (seats[dealer].handLength == 2) {
                            if ((choice = suggestMeld(b, (byte) 1)) != null) {
                                break search;
                            }
                            seats[b].urgent = true;
                        }
                    }
                    // When runs make up all but one of the remaining plays, a pair chain or a
                    // straight is led first.
                    if ((seats[b].runCounts[0] + seats[b].runCounts[1]) > 0
                            && (seats[b].runCounts[0] + seats[b].runCounts[1]) >= (seats[b].playsLeft - 1)) {
                        if ((choice = suggestRun(b, (byte) 7)) == null) {
                            choice = suggestRun(b, (byte) 6);
                        }
                        if (choice != null) {
                            break search;
                        }
                    }
                    // With plays to spare and a low group ranked 9 or below, the low single or
                    // pair is led when the lowest triple ranks 13 or more, or when there is no
                    // triple and the highest group of that size ranks above 13.
                    if (!seats[b].urgent && seats[b].playsLeft > 3 && seats[b].lowRank <= 9) {
                        switch (seats[b].lowSize) {
                            case 1:
                            case 2: {
                                byte[] triple;
                                if ((triple = suggestMeld(b, (byte) 3)) != null) {
                                    if (meldRank(triple, (byte) 3) >= 13) {
                                        choice = suggestMeld(b, seats[b].lowSize);
                                    }
                                } else if ((seats[b].highSize == seats[b].lowSize) && (seats[b].highRank > 13)) {
                                    choice = suggestMeld(b, seats[b].lowSize);
                                }
                                if (choice != null) {
                                    break search;
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    }
                }
                // Fallback order for a lead: straight, then chain of triples with attachments and
                // triple with attachment, pair chain, triple chain, pair, triple and single, then
                // in mode 1 a four with two, then the top tiles and a plain four.
                if (choice == null) {
                    choice = suggestRun(b, (byte) 6);
                }
                if (mode == 1) {
                    if (choice == null) {
                        choice = suggestSequence(b, (byte) 0);
                    }
                    if (choice == null) {
                        choice = suggestSet(b, (byte) 0);
                    }
                } else {
                    if (choice == null) {
                        choice = suggestSequence(b, (byte) 10);
                    }
                    if (choice == null) {
                        choice = suggestSet(b, (byte) 5);
                    }
                }
                if (choice == null) {
                    choice = suggestRun(b, (byte) 7);
                }
                if (choice == null) {
                    choice = suggestRun(b, (byte) 8);
                }
                if (choice == null) {
                    choice = suggestMeld(b, (byte) 2);
                }
                if (choice == null) {
                    choice = suggestMeld(b, (byte) 3);
                }
                if (choice == null) {
                    choice = suggestMeld(b, (byte) 1);
                }
                if (mode == 1 && choice == null) {
                    choice = suggestFourWithTwo(b, (byte) 0);
                }
                if (choice == null) {
                    choice = suggestTopPair(b);
                }
                if (choice == null) {
                    choice = suggestFour(b);
                }
            }
            discard = choice;
            kind = classifyHand(discard);
        }
        if (discard != null) {
            if (seat == 0) {
                markSelected(discard);
            } else if ((passed && (pending != seat)) || seats[seat].visible) {
                skipSeat(seat);
            } else if (canClaim(discard, kind)) {
                discardTiles(seat, discard, kind);
            } else {
                skipSeat(seat);
            }
        } else if (seat != 0) {
            skipSeat(seat);
        }
    }

    /**
     * Searches groups[length-1] (sorted descending, one entry per tile) from its lowest group
     * upward for the first group of length tiles whose rank is above minRank. With exact set, only
     * the highest group is tried. For the player, autoIndex steps through higher groups and wraps
     * to the lowest.
     */
    private byte[] findSameRank(byte seat, int length, int limit, int minRank, boolean exact) {
        byte[] result = null;
        // limit becomes length - 1, the index of the last tile of the highest group; pos steps by
        // length through the last tile of each group, lowest group first.
        limit--;
        if (seats[seat].groups[length - 1] != null) {
            if (!exact) {
                int best = seats[seat].groups[length - 1].length - 1;
                for (int pos = best; pos >= limit; pos -= length) {
                    if (tileRank(seats[seat].groups[length - 1][pos]) > minRank) {
                        best = pos;
                        break;
                    }
                }
                if (seat == 0 && ((autoIndex * length) + limit) > best) {
                    autoIndex = 0;
                }
                // Example: pairs 12,12,8,8,5,5 with minRank 7 stop best at 3, the 8s. autoIndex 0
                // gives the 8s and 1 gives offset 1, the 12s; 2 would reach past best (2 × 2 + 1 >
                // 3), so it wraps to 0.
                int offset = best - (autoIndex * length);
                while (offset >= limit) {
                    if (tileRank(seats[seat].groups[length - 1][offset]) <= minRank) {
                        offset -= length;
                    } else {
                        result = new byte[length];
                        for (int j = 0; j < result.length; j++) {
                            // Tiles are copied from offset downward, so the result comes out in
                            // ascending tile order.
                            result[j] = seats[seat].groups[length - 1][offset - j];
                        }
                        break;
                    }
                }
            } else if (tileRank(seats[seat].groups[length - 1][0]) > minRank) {
                result = new byte[length];
                for (int j = 0; j < result.length; j++) {
                    result[j] = seats[seat].groups[length - 1][j];
                }
            }
        }
        return result;
    }

    /**
     * With needed 0, returns the first run in runMap row chunkSize-1 that is longer than the
     * target length (4 single ranks, 2 pair ranks or 1 triple rank), or the last run seen when
     * none is longer. Otherwise it looks for a run of needed/chunkSize consecutive ranks whose top
     * rank is above minRank.
     */
    private byte[] findRun(byte seat, int chunkSize, int needed, int minRank) {
        byte[] result = null;
        if (needed == 0) {
            int start = 0;
            int found = 0;
            int target = 0;
            if (chunkSize == 1) {
                target = 4;
            } else if (chunkSize == 2) {
                target = 2;
            } else if (chunkSize == 3) {
                target = 1;
            }
            // A run no longer than target that ends before slot 11 is cleared and forgotten, so a
            // run survives the loop only when it is longer than target or reaches slot 11.
            for (int j = 0; j < 12; j++) {
                if (seats[seat].runMap[chunkSize - 1][j] > 0) {
                    if (found == 0) {
                        start = j;
                    }
                    found++;
                } else {
                    if (found > target) {
                        break;
                    }
                    start = 0;
                    found = 0;
                }
            }
            if (found > 1) {
                result = new byte[found * chunkSize];
                for (int j = start; j < start + found; j++) {
                    for (int p = 0; p < chunkSize; p++) {
                        // Tiles are gathered from the run's lowest rank upward, chunkSize tiles of
                        // each rank.
                        result[((j - start) * chunkSize) + p] = tileAt(seat, j + 3, p);
                    }
                }
            }
        } else {
            int start = 0;
            int matched = 0;
            if (minRank < 14) {
                // Candidate top slots start one rank above minRank, the table group's highest
                // rank. Example: a five-tile straight topping at rank 9 searches from slot 7 (rank
                // 10), which needs slots 3..7 in runMap, the ranks 6..10.
                for (int p = (minRank - 3) + 1; p < 12; p++) {
                    int k = 0;
                    if (seats[seat].runMap[chunkSize - 1][p] > 0) {
                        start = p;
                        k++;
                        for (int j = (needed / chunkSize) - 1; j > 0; j--) {
                            if (seats[seat].runMap[chunkSize - 1][p - j] > 0) {
                                k++;
                            }
                        }
                        if (k * chunkSize == needed) {
                            matched = 1;
                            break;
                        }
                    }
                }
                if (matched != 0) {
                    result = new byte[needed];
                    for (int p = 0; p < needed / chunkSize; p++) {
                        for (int j = 0; j < chunkSize; j++) {
                            // The result is built from the top rank downward.
                            result[(p * chunkSize) + j] = tileAt(seat, (start + 3) - p, j);
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Offers size equal tiles when wantsDiscard agrees: the lowest such group when leading, the
     * lowest one above lastRank when following, and the highest group instead when the seat is
     * urgent.
     */
    private byte[] suggestMeld(byte seat, byte size) {
        byte[] result = null;
        if (wantsDiscard(seat) && seats[seat].groups[size - 1] != null) {
            if (lastPlayer == -1) {
                result = findSameRank(seat, size, size, 0, seats[seat].urgent);
            } else {
                result = findSameRank(seat, size, size, lastRank, seats[seat].urgent);
                // Unless the seat is urgent with more than two plays left, it keeps its top single
                // tiles when holding both of them, and keeps a rank-15 pair while most of its hand
                // is singles.
                if (!seats[seat].urgent || seats[seat].playsLeft < 3) {
                    if (seats[seat].holdsTopPair && size == 1 && result != null
                            && (tileRank(result[0]) == 16 || tileRank(result[0]) == 17)) {
                        result = null;
                    }
                    if (result != null && size == 2 && tileRank(result[0]) == 15
                            && lastRank < 13 && seats[seat].singleCount > (seats[seat].playsLeft >> 1)) {
                        result = null;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Offers a chain for kind groupLen (6 straight, 7 pairs, 8 triples): any suitable run when
     * leading, or one of the same length topping above lastRank when following.
     */
    private byte[] suggestRun(byte seat, byte groupLen) {
        byte[] result = null;
        if (wantsDiscard(seat)) {
            byte chunkSize = (byte) (groupLen - 5);
            if (lastPlayer == -1) {
                result = findRun(seat, chunkSize, 0, 0);
            } else {
                result = findRun(seat, chunkSize, lastGroup.length, lastRank);
            }
        }
        return result;
    }

    /**
     * Offers a triple plus an attachment. Leading, it takes the lowest triple with the lowest
     * single or lowest pair, whichever ranks lower, preferring the single on a tie. Following, it
     * takes the lowest triple above lastRank and kind - 3 attached tiles. Without an attachment it
     * offers nothing, even when a triple exists.
     */
    private byte[] suggestSet(byte seat, byte kind) {
        byte[] part1 = null;
        byte[] part2 = null;
        if (wantsDiscard(seat)) {
            autoIndex = 0;
            byte len = 0;
            if (lastPlayer == -1) {
                part1 = findSameRank(seat, 3, 3, 0, false);
                if (part1 != null) {
                    byte[] single = findSameRank(seat, 1, 1, 0, false);
                    byte[] pair = findSameRank(seat, 2, 2, 0, false);
                    if (single != null && pair != null) {
                        if (meldRank(single, (byte) 1) <= meldRank(pair, (byte) 2)) {
                            part2 = single;
                        } else {
                            part2 = pair;
                        }
                    } else if (single != null) {
                        part2 = single;
                    } else if (pair != null) {
                        part2 = pair;
                    }
                }
            } else {
                part1 = findSameRank(seat, 3, 3, lastRank, seats[seat].urgent);
                if (part1 != null) {
                    byte attachSize = (byte) (kind - 3);
                    part2 = findSameRank(seat, attachSize, attachSize, 0, false);
                }
            }
            if (part2 != null) {
                len = (byte) (part1.length + part2.length);
                byte[] combined = new byte[len];
                for (byte b = 0; b < combined.length; b++) {
                    if (b < part1.length) {
                        combined[b] = part1[b];
                    } else {
                        combined[b] = part2[b - part1.length];
                    }
                }
                // Unless the seat is urgent or the table is already strong, high triples are kept
                // back: rank 15 or above always, and rank 14 while the rank to beat is below 9.
                if (!seats[seat].urgent && lastRank < 13) {
                    if (tileRank(combined[0]) >= 15) {
                        combined = null;
                    } else if (tileRank(combined[0]) >= 14 && lastRank < 9) {
                        combined = null;
                    }
                }
                return combined;
            }
        }
        return null;
    }

    /**
     * Offers a chain of triples with one attachment per triple, taken from the low end of
     * groups[0] or groups[1]. Following, kind 9 attaches singles and kind 10 pairs; leading, the
     * option with the lower top rank is used.
     */
    private byte[] suggestSequence(byte seat, byte kind) {
        byte[] part1 = null;
        byte[] part2 = null;
        if (wantsDiscard(seat)) {
            autoIndex = 0;
            byte len = 0;
            if (lastPlayer == -1) {
                part1 = findRun(seat, 3, 0, 0);
                if (part1 != null) {
                    int groupCount = part1.length / 3;
                    byte[][] options = new byte[2][];
                    for (int i = 0; i < 2; i++) {
                        if (seats[seat].groups[i] != null && seats[seat].groups[i].length >= groupCount * (i + 1)) {
                            options[i] = new byte[groupCount * (i + 1)];
                            for (int k = 0; k < options[i].length; k++) {
                                int idx = (seats[seat].groups[i].length - (groupCount * (i + 1))) + k;
                                options[i][k] = seats[seat].groups[i][idx];
                            }
                        }
                    }
                    if (options[0] != null && options[1] != null) {
                        // meldRank with kind 0 gives each option's highest rank, and the lower
                        // option is attached.
                        if (meldRank(options[0], (byte) 0) <= meldRank(options[1], (byte) 0)) {
                            part2 = options[0];
                        } else {
                            part2 = options[1];
                        }
                    } else if (options[0] != null) {
                        part2 = options[0];
                    } else if (options[1] != null) {
                        part2 = options[1];
                    }
                }
            } else {
                byte attachSize = (byte) (kind - 8);
                // dupCount counts the triples in the table group, so needed is the number of its
                // triple tiles alone. Example: an 8-tile kind 9 with two triples and two singles
                // needs 8 - 2 × 1 = 6.
                int dupCount = 0;
                for (int j = 0; j < lastGroup.length - 2; j++) {
                    if (tileRank(lastGroup[j]) == tileRank(lastGroup[j + 2])) {
                        dupCount++;
                    }
                }
                part1 = findRun(seat, 3, lastGroup.length - (dupCount * attachSize), lastRank);
                if (part1 != null) {
                    int groupCount = part1.length / 3;
                    if (seats[seat].groups[attachSize - 1] != null && seats[seat].groups[attachSize - 1].length >= groupCount * attachSize) {
                        part2 = new byte[groupCount * attachSize];
                        for (int k = 0; k < part2.length; k++) {
                            int idx = (seats[seat].groups[attachSize - 1].length - (groupCount * attachSize)) + k;
                            part2[k] = seats[seat].groups[attachSize - 1][idx];
                        }
                    }
                }
            }
            if (part2 != null) {
                len = (byte) (part1.length + part2.length);
                byte[] combined = new byte[len];
                for (byte b = 0; b < combined.length; b++) {
                    if (b < part1.length) {
                        combined[b] = part1[b];
                    } else {
                        combined[b] = part2[b - part1.length];
                    }
                }
                return combined;
            }
        }
        return null;
    }

    /**
     * Offers a four with two attached singles or two attached pairs, except in mode 2. Leading
     * uses the lowest four and the lowest attachments; following uses the lowest four above
     * lastRank with two sets of kind - 10 tiles.
     */
    private byte[] suggestFourWithTwo(byte seat, byte kind) {
        byte[] part1 = null;
        byte[] part2 = null;
        if (mode == 2) {
            return null;
        }
        if (wantsDiscard(seat)) {
            autoIndex = 0;
            byte len = 0;
            if (lastPlayer == -1) {
                part1 = findSameRank(seat, 4, 4, 0, false);
                if (part1 != null) {
                    byte[][] suffixOptions = new byte[2][];
                    for (int i = 0; i < 2; i++) {
                        if (seats[seat].groups[i] != null && seats[seat].groups[i].length >= (i + 1) << 1) {
                            suffixOptions[i] = new byte[(i + 1) << 1];
                            for (int k = 0; k < suffixOptions[i].length; k++) {
                                int idx = (seats[seat].groups[i].length - 1) - k;
                                suffixOptions[i][k] = seats[seat].groups[i][idx];
                            }
                        }
                    }
                    if (suffixOptions[0] != null && suffixOptions[1] != null) {
                        // Compares the tile numbers of the two lowest singles with one tile from
                        // each of the two lowest pairs; lower numbers mean lower ranks, and a tie
                        // goes to the singles.
                        if (suffixOptions[0][0] + suffixOptions[0][1]
                                <= suffixOptions[1][0] + suffixOptions[1][2]) {
                            part2 = suffixOptions[0];
                        } else {
                            part2 = suffixOptions[1];
                        }
                    } else if (suffixOptions[0] != null) {
                        part2 = suffixOptions[0];
                    } else if (suffixOptions[1] != null) {
                        part2 = suffixOptions[1];
                    }
                }
            } else {
                part1 = findSameRank(seat, 4, 4, lastRank, seats[seat].urgent);
                if (part1 != null) {
                    byte attachSize = (byte) (kind - 10);
                    if (seats[seat].groups[attachSize - 1] != null && seats[seat].groups[attachSize - 1].length >= attachSize << 1) {
                        part2 = new byte[attachSize << 1];
                        for (int k = 0; k < part2.length; k++) {
                            int idx = (seats[seat].groups[attachSize - 1].length - 1) - k;
                            part2[k] = seats[seat].groups[attachSize - 1][idx];
                        }
                    }
                }
            }
            if (part2 != null) {
                len = (byte) (part1.length + part2.length);
                byte[] combined = new byte[len];
                for (byte b = 0; b < combined.length; b++) {
                    if (b < part1.length) {
                        combined[b] = part1[b];
                    } else {
                        combined[b] = part2[b - part1.length];
                    }
                }
                if (!seats[seat].urgent && lastRank < 13) {
                    if (tileRank(combined[0]) >= 15) {
                        combined = null;
                    } else if (tileRank(combined[0]) >= 14 && lastRank < 9) {
                        combined = null;
                    }
                }
                return combined;
            }
        }
        return null;
    }

    /**
     * Offers the lowest four when the table is empty or its group is not kind 13; against a kind
     * 13 it offers the lowest four above lastRank, or the highest four when urgent.
     */
    private byte[] suggestFour(byte seat) {
        byte[] feed;
        if ((lastPlayer == -1) || (lastKind != 13)) {
            feed = findSameRank(seat, 4, 4, 0, false);
        } else {
            feed = findSameRank(seat, 4, 4, lastRank, seats[seat].urgent);
        }
        return feed;
    }

    /**
     * Offers the two highest tiles of the hand, which are the top pair when holdsTopPair is set.
     */
    private byte[] suggestTopPair(byte seat) {
        byte[] pairs = null;
        if (seats[seat].holdsTopPair) {
            pairs = new byte[2];
            for (int j = 0; j < pairs.length; j++) {
                pairs[j] = seats[seat].hand[j];
            }
        }
        return pairs;
    }

    /**
     * Clears the per-hand item state: no prop is pending and every prop counts as unused.
     */
    private void resetTable() {
        game.pendingProp = -1;

        for (byte b = 0; b < game.propsUsed.length; b++) {
            game.propsUsed[b] = 0;
        }
    }

    /**
     * Tells whether the player may use an item now. That needs state 5, at least one of the item
     * owned, and no use of it yet this hand. Item 0 cannot be used here, items 1 and 3 exclude
     * each other, and the others need enough tiles in hand or on the discard pile.
     */
    public final boolean canUseItem(byte itemType) {
        if (state != 5) {
            return false;
        }
        if ((game.propCounts[itemType] > 0) && (game.propsUsed[itemType] < 1)) {
            boolean canUse = true;
            switch (itemType) {
                case 0:
                    canUse = false;
                    break;
                case 1:
                    // Item 1 also needs 15 or more tiles in hand.
                    if ((seats[0].handLength >= 15) && (game.propsUsed[1] <= 0) && (game.propsUsed[3] <= 0)) {
                        break;
                    }
                    canUse = false;
                    break;
                case 2:
                    // Item 2: with a 17-tile hand array the player must be down to 14 or fewer
                    // tiles, still hold at least 6, and the pile must hold 2 tiles.
                    if ((seats[0].handLength < (seats[0].hand.length - 2)) && (discardPile.size() >= 2) && (seats[0].handLength >= 6)) {
                        break;
                    }
                    canUse = false;
                    break;
                case 3:
                    if ((seats[0].handLength >= 5) && (game.propsUsed[1] <= 0) && (game.propsUsed[3] <= 0)) {
                        break;
                    }
                    canUse = false;
                    break;
                case 4:
                    if (seats[0].handLength >= 6) {
                        break;
                    }
                    canUse = false;
                    break;
                case 5:
                    // Item 5 needs a hand that has shrunk and at least one tile on the pile to
                    // draw.
                    if ((seats[0].handLength != seats[0].hand.length) && (discardPile.size() > 0)) {
                        break;
                    }
                    canUse = false;
                    break;
                case 6:
                    // Item 6 draws three pile tiles, so the pile must hold at least three.
                    if ((seats[0].handLength < (seats[0].hand.length - 3)) && (discardPile.size() >= 3)) {
                        break;
                    }
                    canUse = false;
            }
            return canUse;
        }
        return false;
    }

    /**
     * Applies an item the player was allowed to use and records it as used. Changed hands are
     * recounted and regrouped so the computer logic sees them.
     */
    public final void useItem(byte itemType) {
        switch (itemType) {
            case 0:
                currentSeat = 0;
                break;
            case 2:
                // Removes three random tiles from the player's hand. canUseItem's handLength >=
                // 6 check keeps the hand from emptying.
                for (int i = 0; i < 3; i++) {
                    int idx = GraphicsUtil.nextRandom(seats[0].handLength);
                    byte[] card = new byte[1];
                    card[0] = seats[0].hand[idx];
                    seats[0].removeBytes(card);
                }
                countRanks((byte) 0);
                groupTiles((byte) 0);
                break;
            case 4:
                // swap the player's lowest tile for a random tile of a random opponent
                byte lowest = seats[0].hand[0];
                for (int j = 0; j < seats[0].handLength; j++) {
                    if (seats[0].hand[j] < lowest) {
                        lowest = seats[0].hand[j];
                    }
                }
                byte[] given = new byte[1];
                given[0] = lowest;
                seats[0].removeBytes(given);
                // The + 1 skips seat 0, so the target is always an opponent.
                int target = GraphicsUtil.nextRandom(playerCount - 1) + 1;
                byte[] taken = new byte[1];
                int pick = GraphicsUtil.nextRandom(seats[target].handLength);
                taken[0] = seats[target].hand[pick];
                seats[target].removeBytes(taken);
                seats[target].appendBytes(given);
                seats[0].appendBytes(taken);
                countRanks((byte) 0);
                countRanks((byte) target);
                groupTiles((byte) 0);
                groupTiles((byte) target);
                break;
            case 5:
                // The drawn tile leaves the pile, so it cannot be drawn twice.
                int i = GraphicsUtil.nextRandom(discardPile.size());
                byte[] tile = new byte[1];
                tile[0] = ((Byte) (discardPile.elementAt(i))).byteValue();
                discardPile.removeElementAt(i);
                seats[0].appendBytes(tile);
                countRanks((byte) 0);
                groupTiles((byte) 0);
                break;
            case 6:
                byte[] drawn = new byte[3];
                for (int j = 0; j < drawn.length; j++) {
                    int idx = GraphicsUtil.nextRandom(discardPile.size());
                    drawn[j] = ((Byte) (discardPile.elementAt(idx))).byteValue();
                    discardPile.removeElementAt(idx);
                }
                seats[0].appendBytes(drawn);
                countRanks((byte) 0);
                groupTiles((byte) 0);
        }

        // The use is counted last, which canUseItem checks to block a second use this hand.
        ++game.propsUsed[itemType];
    }

    /**
     * Sets the soft-key highlights for the player's turn: a play prompt when the selection
     * would be accepted, a pass prompt when passing is allowed. It mirrors the checks in advance
     * without changing the game.
     */
    public final void updateSelection() {
        game.leftKeyLit = false;
        game.rightKeyLit = false;
        if (state == 5 && currentSeat == 0) {
            boolean flag = false;
            for (int i = 0; i < seats[0].handLength; i++) {
                if (selected[i]) {
                    flag = true;
                }
            }
            if (flag) {
                if ((!passed || pending == 0) && !seats[0].visible) {
                    byte count = 0;
                    for (int i = 0; i < seats[0].handLength; i++) {
                        if (selected[i]) {
                            count++;
                        }
                    }
                    byte[] chosen = new byte[count];
                    int idx = 0;
                    for (int i = 0; i < seats[0].handLength; i++) {
                        if (selected[i]) {
                            chosen[idx] = seats[0].hand[i];
                            idx++;
                        }
                    }
                    // chosen is a fresh array, so the in-place sort in classifyHand leaves the
                    // hand order alone.
                    byte kind = classifyHand(chosen);
                    if (kind != 0 && canClaim(chosen, kind)) {
                        game.leftKeyLit = true;
                    }
                }
            } else if (lastPlayer != 0 && lastPlayer != -1) {
                game.rightKeyLit = true;
            }
        }
    }
}
