/*
 * Runs a 5x5 card-swap poker game on a MIDP canvas, with one object holding the board, the round
 * rules, the menus and dialogs, the saved records and the drawing. handleKey drives a numbered
 * state machine through title, menu, help, hi-score pages, round intro, deal, play, swap
 * animation, rescoring, round end and game over. It also advances the animation states, which move
 * one step per call whatever the key. paint reads the same fields each frame, runs the round clock
 * and sets roundOver when time is up. After each swap, scoreHands grades all ten lines (five
 * columns, five rows) and computeRoundScore sums their values with multipliers. endRoundIfDone
 * then turns a finished round into bonuses, high scores and unlocks, which saveGame writes back
 * through SaveStore.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Layout, font and image fields are static so that setLayout, boardX/boardY and the drawing
 * helpers work without an instance; board, round and menu state belong to the instance.
 */
public final class PokerSwapGame
{

    /**
     * Builds everything in a fixed order. The font tier and layout come first because the tier
     * decides which card images load. Then come the images and the title background, card and
     * colour setup, and saved progress, since the menu mode depends on unlockLevel. The dialog and
     * menu come last, and the object is left in state 0, the press-fire title.
     */
    public PokerSwapGame(GameCanvas gamecanvas)
    {
        cards = new Card[5][5];
        handRanks = new int[10];
        lineRanks = new int[5];
        helpCard = new Card();
        // The five count tables are indexed by round number 0 to 19 and give how many cards of
        // each special kind a round deals; round 0 deals none of any kind, and startRound picks a
        // random index from 15 to 19 once past round 19.
        lockedCountTable = new int[] {
            0, 0, 0, 0, 1, 0, 0, 0, 1, 0, 
            1, 0, 1, 1, 0, 2, 1, 0, 1, 1
        };
        hiddenCountTable = new int[] {
            0, 0, 0, 1, 0, 1, 0, 1, 0, 1, 
            1, 1, 0, 1, 2, 1, 1, 1, 1, 2
        };
        stoneCountTable = new int[] {
            0, 0, 1, 0, 0, 1, 1, 0, 1, 0, 
            0, 1, 1, 1, 1, 0, 2, 1, 1, 1
        };
        multiplierCountTable = new int[] {
            0, 1, 0, 1, 0, 1, 0, 1, 1, 1, 
            1, 1, 2, 1, 1, 2, 2, 2, 2, 2
        };
        // These values are used as seconds rather than card counts: startRound enables extra-time
        // spawning when the value is above zero, and each spawned extra-time card lowers
        // spawnThreshold by this amount.
        extraTimeCountTable = new int[] {
            0, 0, 20, 20, 20, 20, 20, 15, 15, 15, 
            15, 15, 15, 15, 15, 10, 10, 10, 10, 10
        };
        spawnFlags = new int[13];
        flashCounter = 0;
        scorePopups = new Vector(4);
        // Dialog bodies are reused by rewriting single entries before each showText call; empty
        // strings show as blank lines.
        readyText = (new String[] {
            "", "Get ready!"
        });
        goalText = (new String[] {
            "Goal:", "", "Make at least", "", "", ""
        });
        roundEndText = (new String[] {
            "", "", "", "", "", "", "", "", "", ""
        });
        gameOverText = (new String[] {
            "", "", "", "", "", "", "", ""
        });
        // There are four top-ten tables, one per mode, each with a parallel array of preformatted
        // labels that the hi-score dialog shows directly; insertHighScore updates a score and its
        // label together.
        quickScores = new int[10];
        quickLabels = new String[10];
        zenScores = new int[10];
        zenLabels = new String[10];
        threeRoundScores = new int[10];
        threeRoundLabels = new String[10];
        survivalScores = new int[10];
        survivalLabels = new String[10];
        bestRoundText = (new String[] {
            "", "Best Round", "", "", "", "", ""
        });
        // Screen size is read once; the clip rectangle covers the whole screen until drawFrame
        // narrows it.
        canvas = gamecanvas;
        width = gamecanvas.screenWidth();
        height = canvas.screenHeight();
        setClipRect(0, 0, width, height);
        frameCount = 0L;
        smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        iconFrame = 11;
        iconY = 8;
        // Tries fonts from largest to smallest and keeps the first tier that Card.fitsFont accepts
        // for this screen and font height: medium plain at tier 3, then small bold at tier 3 or 2,
        // then small plain at tier 1, with tier 0 as the fallback whose result is not checked. The
        // two smallest tiers also switch to 8-pixel pearl frames cut from row 0 and move the score
        // to the very corner.
        if(Card.fitsFont(3, width, height, smallFont.getHeight()))
        {
            fontTier = 3;
            largeFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
        } else
        {
            smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
            if(Card.fitsFont(3, width, height, smallFont.getHeight()))
            {
                fontTier = 3;
                largeFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
            } else
            if(Card.fitsFont(2, width, height, smallFont.getHeight()))
            {
                fontTier = 2;
                largeFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
            } else
            {
                smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                iconFrame = 8;
                iconY = 0;
                if(Card.fitsFont(1, width, height, smallFont.getHeight()))
                {
                    fontTier = 1;
                    scoreX = 0;
                    scoreY = 0;
                    largeFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
                } else
                {
                    Card.fitsFont(0, width, height, smallFont.getHeight());
                    fontTier = 0;
                    scoreX = 0;
                    scoreY = 0;
                    largeFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
                }
            }
        }
        // boardTop is only assigned by setLayout, so this uses whatever layout is set by now; when
        // the small font is at least as tall as the space above the board, the score line moves up
        // 3 pixels on tier 3 or 2 pixels on tier 2.
        if(smallFont.getHeight() >= boardTop)
            if(fontTier == 3)
                scoreY -= 3;
            else
            if(fontTier == 2)
                scoreY -= 2;
        // The timer is centred at the top and the goal is right-aligned at goalX, both on the
        // score's line; with scoreX 3, goalX is width - 1, and with scoreX 0 it is width.
        timerX = width / 2;
        timerY = scoreY;
        goalX = width - scoreX / 2;
        goalY = scoreY;
        Card.setTier(fontTier);
        // A failing image load ends the whole block, so later images in it stay null; the title is
        // drawn into the off-screen backgroundImage, which paint copies as the base of every full
        // redraw.
        try
        {
            switch(fontTier)
            {
            case 0: // '\0'
            case 1: // '\001'
                emptyImage = Image.createImage("/emp34n25.png");
                clubsImage = Image.createImage("/clubs22.png");
                diamondsImage = Image.createImage("/diams22.png");
                heartsImage = Image.createImage("/hearts22.png");
                spadesImage = Image.createImage("/spades22.png");
                break;

            case 2: // '\002'
                emptyImage = Image.createImage("/emp34n25.png");
                clubsImage = Image.createImage("/clubs31.png");
                diamondsImage = Image.createImage("/diams31.png");
                heartsImage = Image.createImage("/hearts31.png");
                spadesImage = Image.createImage("/spades31.png");
                break;

            case 3: // '\003'
                emptyImage = Image.createImage("/empty38.png");
                clubsImage = Image.createImage("/clubs35.png");
                diamondsImage = Image.createImage("/diams35.png");
                heartsImage = Image.createImage("/hearts35.png");
                spadesImage = Image.createImage("/spades35.png");
                break;
            }
            silkImage = Image.createImage("/silk128.png");
            backgroundImage = Image.createImage(width, height);
            backImage = Image.createImage("/back.png");
            lockImage = Image.createImage("/lock.png");
            stoneImage = Image.createImage("/stone.png");
            multiplierImage = Image.createImage("/scoremul.png");
            extraTimeImage = Image.createImage("/xtratime.png");
            iconImage = Image.createImage("/pearls.png");
            drawTitle(backgroundImage.getGraphics());
        }
        catch(Exception ignored) { }
        // Progress is loaded before the menu is built so that setMode receives the stored
        // unlockLevel.
        Card.init();
        GameUtil.fillGradient(0xff3f00, 0xffffff, spawnFlags);
        GameUtil.fillGradient(0xe07000, 0x500000, MainMenu.gradient);
        GameUtil.setGradient(0xff3f00, 0xffff00);
        store = new SaveStore();
        loadProgress();
        // digitWidth is the width of the widest of the digits 0-9 and '#' in the small font, which
        // are the characters formatScoreLabel produces, and it is handed to MessageBox.
        digitWidth = 0;
        for(int i = 0; i <= 10; i++)
        {
            String s = i < 10 ? String.valueOf(i) : "#";
            digitWidth = Math.max(digitWidth, smallFont.stringWidth(s));
        }

        dialog = new MessageBox(canvas, smallFont.getHeight(), digitWidth);
        // introCounter counts consecutive slow frames while the menu shows; two in a row set
        // introDone in paint.
        introDone = false;
        introCounter = 2;
        mainMenu = new MainMenu(canvas, smallFont.getHeight());
        mainMenu.setMode(unlockLevel);
        state = 0;
        GameUtil.resetPromptTimer();
        canvas.setStartMode(true);
        canvas.refresh();
    }

    /**
     * Stores the board grid used by boardX/boardY, the drawing and the deal. The deal point is the
     * left edge of the middle column (two steps from boardLeft) at the bottom of the screen, so
     * dealt cards fly up from there.
     */
    public static void setLayout(int stepX, int stepY, int left, int top)
    {
        columnStep = stepX;
        rowStep = stepY;
        boardLeft = left;
        boardTop = top;
        targetX = boardLeft + 2 * columnStep;
        targetY = height;
    }

    public static void useLargeFont(Graphics graphics)
    {
        graphics.setFont(largeFont);
    }

    public static void useSmallFont(Graphics graphics)
    {
        graphics.setFont(smallFont);
    }

    public static int largeTextWidth(String s)
    {
        return largeFont.stringWidth(s);
    }

    public static int smallTextWidth(String s)
    {
        return smallFont.stringWidth(s);
    }

    public final boolean isGameActive()
    {
        return gameActive;
    }

    /**
     * Reads the record layout that saveGame writes: offset 0 holds the games played (int), 4 the
     * unlock level (byte), 5 the best survival round, 9 the best round score, and 13-17 one flag
     * per hint. From 18 on, each rank has a 16-byte block holding its Quick, Zen, 3-Round and
     * Survival scores as four ints. With no record, defaults are set and every hint flag is true,
     * meaning the hint is still to be shown.
     */
    private void loadProgress()
    {
        if(store.open() && store.load())
        {
            store.close();
            // Counts this launch as the stored count plus one; saveGame writes it back and
            // showTryAlso reacts to its value.
            gamesPlayed = store.readInt(0) + 1;
            unlockLevel = store.readByte(4);
            bestSurvivalRound = store.readInt(5);
            bestRound = store.readInt(9);
            lockedHintShown = store.readFlag(13);
            hiddenHintShown = store.readFlag(14);
            stoneHintShown = store.readFlag(15);
            multiplierHintShown = store.readFlag(16);
            extraTimeHintShown = store.readFlag(17);
            for(int i = 0; i < 10; i++)
            {
                // Rank i's block starts at 18 + 16 * i; for example, rank 3 reads Quick at 66, Zen
                // at 70, 3-Round at 74 and Survival at 78.
                int quick = store.readInt(18 + (i << 4));
                quickScores[i] = quick;
                quickLabels[i] = formatScoreLabel(i, quick);
                int zen = store.readInt(18 + (i << 4) + 4);
                zenScores[i] = zen;
                zenLabels[i] = formatScoreLabel(i, zen);
                int threeRound = store.readInt(18 + (i << 4) + 8);
                threeRoundScores[i] = threeRound;
                threeRoundLabels[i] = formatScoreLabel(i, threeRound);
                int survival = store.readInt(18 + (i << 4) + 12);
                survivalScores[i] = survival;
                survivalLabels[i] = formatScoreLabel(i, survival);
            }

            return;
        }
        gamesPlayed = 1;
        unlockLevel = 0;
        bestSurvivalRound = 0;
        bestRound = 0;
        lockedHintShown = true;
        hiddenHintShown = true;
        stoneHintShown = true;
        multiplierHintShown = true;
        extraTimeHintShown = true;
        for(int k = 0; k < 10; k++)
        {
            // The label is built once per rank and shared by all four tables, since they all hold
            // a zero score there.
            String s = formatScoreLabel(k, 0);
            quickScores[k] = 0;
            quickLabels[k] = s;
            zenScores[k] = 0;
            zenLabels[k] = s;
            threeRoundScores[k] = 0;
            threeRoundLabels[k] = s;
            survivalScores[k] = 0;
            survivalLabels[k] = s;
        }

    }

    /**
     * Regrades all ten lines into handRanks: entries 0-4 are the columns, stepping down from row
     * 0, and entries 5-9 are the rows, stepping right from column 0. Outside test deals, it first
     * caches the current scores of the cursor's column and row, plus the selected card's column
     * and row when they differ, so computeRoundScore can show what the swap changed. Each card's
     * resetFlags runs before evaluateLine marks cards again through applyLine.
     */
    private void scoreHands()
    {
        if(!generating)
        {
            // These read handRanks before it is overwritten below, so they hold each line's grade
            // from before this rescoring.
            startRowScore = handValues[handRanks[cursorCol]] * lineMultiplier(cursorCol);
            startColScore = handValues[handRanks[5 + cursorRow]] * lineMultiplier(5 + cursorRow);
            if(selectCol != cursorCol)
                swapRowScore = handValues[handRanks[selectCol]] * lineMultiplier(selectCol);
            if(selectRow != cursorRow)
                swapColScore = handValues[handRanks[5 + selectRow]] * lineMultiplier(5 + selectRow);
        }
        for(int i = 0; i < 5; i++)
        {
            for(int j = 0; j < 5; j++)
                cards[i][j].resetFlags();

        }

        for(int j = 0; j < 5; j++)
            handRanks[j] = evaluateLine(j, 0, 0, 1);

        for(int k = 0; k < 5; k++)
        {
            handRanks[k + 5] = evaluateLine(0, k, 1, 0);
        }
    }

    // Returns the index into handValues of the hand formed by the five cards
    // starting at (col, row) and stepping by (dx, dy).
    private int evaluateLine(int col, int row, int dx, int dy)
    {
        // Returns a grade from 0 (nothing) to 8 (straight flush) that indexes handValues, and
        // marks the cards that form the hand through applyLine.
        int stepY = dy;
        int stepX = dx;
        int y = row;
        int x = col;
        // Flush test: walks the line from its first card and stops at the first card whose getFace
        // value differs from it; reaching five equal values sets isFlush.
        int suit = cards[y][x].getFace();
        int count = 1;
        int isFlush;
        do
        {
            if(count >= 5)
            {
                isFlush = 1;
                break;
            }
            x += stepX;
            y += stepY;
            if(cards[y][x].getFace() != suit)
            {
                isFlush = 0;
                break;
            }
            count++;
        } while(true);
        int sortStepY = dy;
        int sortStepX = dx;
        int sortRow = row;
        int sortCol = col;
        // In lineRanks, -1000 marks a free slot. Each rank is inserted before the first smaller
        // one, so equal ranks end up next to each other; for example, ranks 4, 9, 4, 1, 9 become
        // 9, 9, 4, 4, 1.
        for(int slot = 0; slot < 5; slot++)
            lineRanks[slot] = -1000;

        // sort the ranks of the line, highest first
        int cx = sortCol;
        int cy = sortRow;
        for(int n = 0; n < 5; n++)
        {
            int rank = cards[cy][cx].getRank();
            for(int slot = 0; slot < 5; slot++)
            {
                int current = lineRanks[slot];
                if(current == -1000)
                {
                    lineRanks[slot] = rank;
                    break;
                }
                if(rank > current)
                {
                    for(int m = 4; m > slot; m--)
                        lineRanks[m] = lineRanks[m - 1];

                    lineRanks[slot] = rank;
                    break;
                }
            }

            cx += sortStepX;
            cy += sortStepY;
        }

        // A straight needs each rank to be exactly one below the one before it, as in 8, 7, 6, 5,
        // 4; the single exception allows 12 followed by 3 in the first two places, so 12, 3, 2, 1,
        // 0 also counts.
        int isStraight;
        if(lineRanks[4] != -100)
        {
            int n = 1;
            do
            {
                if(n >= 5)
                {
                    isStraight = 1;
                    break;
                }
                // an ace followed by a five also counts as a straight
                if(lineRanks[n] != lineRanks[n - 1] - 1 && (n != 1 || lineRanks[n - 1] != 12 || lineRanks[n] != 3))
                {
                    isStraight = 0;
                    break;
                }
                n++;
            } while(true);
        } else
        {
            isStraight = 0;
        }
        // Grades are tested from the highest down. A flush or a straight marks all five cards, and
        // the returned grade maps through handValues to 6000 for a straight flush, 1200 for a
        // flush and 1000 for a straight.
        if(isFlush != 0)
        {
            applyLine(-1, -1, col, row, dx, dy);
            if(isStraight != 0)
                return 8;
            else
                return 5;
        }
        if(isStraight != 0)
        {
            applyLine(-1, -1, col, row, dx, dy);
            return 4;
        }
        // Because the ranks are sorted, groups are runs of equal neighbours. start scans positions
        // 0 to 3, a run of one just moves start on, and the first run of two or more decides the
        // hand.
        int start = 0;
        do
        {
            int run = countRun(start);
            // A run of four is four of a kind, and only the cards of that rank are marked.
            if(run == 4)
            {
                applyLine(lineRanks[start], -1, col, row, dx, dy);
                return 7;
            }
            // Three of a kind at position 0 becomes a full house only with a pair at position 3,
            // as in 7, 7, 7, 2, 2; trips found later cannot make one, because a pair before them
            // would have been caught first.
            if(run == 3)
            {
                int tripleRank = lineRanks[start];
                if(start == 0)
                {
                    int rest = countRun(3);
                    if(rest == 2)
                    {
                        applyLine(-1, -1, col, row, dx, dy);
                        return 6;
                    }
                    applyLine(tripleRank, -1, col, row, dx, dy);
                    return 3;
                }
                applyLine(tripleRank, -1, col, row, dx, dy);
                return 3;
            }
            // A pair at position 2 or 3 pushes start above 3 and leaves a lone pair. A pair at 0
            // (start is now 2) can still meet trips at 2 for a full house (9, 9, 5, 5, 5), or a
            // pair at 2 (9, 9, 5, 5, 2) or at 3 (9, 9, 5, 2, 2) for two pair. A pair at 1 (start
            // is now 3) can only pair up with one at 3.
            if(run == 2)
            {
                int pairRank = lineRanks[start];
                start += 2;
                if(start > 3)
                {
                    applyLine(pairRank, -1, col, row, dx, dy);
                    return 1;
                }
                if(start == 2)
                {
                    run = countRun(2);
                    if(run == 3)
                    {
                        applyLine(-1, -1, col, row, dx, dy);
                        return 6;
                    }
                    if(run == 2)
                    {
                        applyLine(pairRank, lineRanks[2], col, row, dx, dy);
                        return 2;
                    }
                    run = countRun(3);
                    if(run == 2)
                    {
                        applyLine(pairRank, lineRanks[3], col, row, dx, dy);
                        return 2;
                    }
                    applyLine(pairRank, -1, col, row, dx, dy);
                    return 1;
                }
                run = countRun(3);
                if(run == 2)
                {
                    applyLine(pairRank, lineRanks[3], col, row, dx, dy);
                    return 2;
                }
                applyLine(pairRank, -1, col, row, dx, dy);
                return 1;
            }
        } while(++start < 4);

        // When no group is found, no cards are marked and the line scores 0.
        return 0;
    }

    /**
     * Clears every card's marks and Card's shared flags; startRound calls it after each test deal,
     * and markMatches calls it before re-marking.
     */
    private void resetCards()
    {
        for(int i = 0; i < 5; i++)
        {
            for(int j = 0; j < 5; j++)
                cards[i][j].clearMarks();

        }

        Card.clearFlags();
    }

    /**
     * After clearing, re-marks the cards that report a hand mark in the rows and columns of the
     * cursor and the selected card, then sets Card's highlight when the cursor card has a column
     * mark but no row mark. The selected card's row or column is scanned only when it differs from
     * the cursor's, so no line is handled twice.
     */
    private void markMatches()
    {
        Card card = cards[cursorRow][cursorCol];
        Card card1 = cards[selectRow][selectCol];
        resetCards();
        if(card.isRowMark())
        {
            for(int i = 0; i < 5; i++)
            {
                Card card2;
                if((card2 = cards[cursorRow][i]).isRowMark())
                    card2.setRowMark(true);
            }

        }
        if(card1.isRowMark() && selectRow != cursorRow)
        {
            for(int j = 0; j < 5; j++)
            {
                Card card3;
                if((card3 = cards[selectRow][j]).isRowMark())
                    card3.setRowMark(true);
            }

        }
        if(card.isColumnMark())
        {
            for(int k = 0; k < 5; k++)
            {
                Card card4;
                if((card4 = cards[k][cursorCol]).isColumnMark())
                    card4.setColumnMark(true);
            }

        }
        if(card1.isColumnMark() && selectCol != cursorCol)
        {
            for(int l = 0; l < 5; l++)
            {
                Card card5;
                if((card5 = cards[l][selectCol]).isColumnMark())
                    card5.setColumnMark(true);
            }

        }
        Card.setHighlight(!(card = cards[cursorRow][cursorCol]).isRowMark() && card.isColumnMark());
    }

    /**
     * Counts how many entries from position i onward equal lineRanks[i]; positions 4 and above
     * report 1 because no pair can start there. Example: for 9, 9, 5, 5, 5, countRun(2) is 3.
     */
    private int countRun(int i)
    {
        if(i >= 4 || lineRanks[i] == -100)
            return 1;
        int j = 1;
        int k = lineRanks[i];
        for(int l = i + 1; l < 5 && lineRanks[l] == k; l++)
            j++;

        return j;
    }

    // Marks the cards of the line that take part in the hand; -1 as first rank marks all of them.
    private void applyLine(int rank, int secondRank, int col, int row, int dx, int dy)
    {
        // When secondRank is not -1, cards of that rank are marked too, which is used for two
        // pair. Horizontal lines (dx non-zero) get the row mark and vertical lines the column
        // mark, which lineMultiplier later reads.
        boolean flag = rank == -1;
        int x = col;
        int y = row;
        for(int n = 0; n < 5; n++)
        {
            Card card;
            int cardRank = (card = cards[y][x]).getRank();
            if(flag || cardRank == rank || secondRank != -1 && cardRank == secondRank)
            {
                if(dx != 0)
                    card.markRowHand();
                else
                    card.markColumnHand();
                // An extra-time card (type 5) that joins a hand pays out once. It starts the badge
                // popup at its cell and adds 15 seconds to the limit. It then turns back into a
                // normal card so it cannot pay again, and clears spawnPending so case 10 of
                // handleKey may spawn the next one.
                if(card.getType() == 5)
                {
                    popupTimer = 20;
                    popupX = boardX(x);
                    popupY = boardY(y);
                    timeLimit += 15;
                    card.setKind(0);
                    spawnPending = false;
                }
            }
            x += dx;
            y += dy;
        }

    }

    /**
     * The round score is recomputed from scratch as the sum of all ten line values times their
     * multipliers; for example, a pair column (200) plus a flush row holding one marked multiplier
     * (1200 x 2) gives 2600. Outside test deals, it then queues one floating label for each of up
     * to four lines through the swapped cells whose score differs from the value scoreHands
     * cached.
     */
    private void computeRoundScore()
    {
        roundScore = 0;
        scorePopups.removeAllElements();
        for(int i = 0; i < 10; i++)
            roundScore += handValues[handRanks[i]] * lineMultiplier(i);

        if(!generating)
        {
            int rowScore;
            int rowDiff;
            if((rowDiff = (rowScore = handValues[handRanks[cursorCol]] * lineMultiplier(cursorCol)) - startRowScore) != 0)
            {
                // Earlier popups were removed above, so the vector holds only the changes from
                // this swap.
                FloatingText floatingtext = new FloatingText(rowDiff, cursorCol, cursorRow, GameCanvas.isLowRes());
                scorePopups.addElement(floatingtext);
            }
            int colScore;
            int colDiff;
            if((colDiff = (colScore = handValues[handRanks[5 + cursorRow]] * lineMultiplier(5 + cursorRow)) - startColScore) != 0)
            {
                FloatingText floatingtext1 = new FloatingText(colDiff, cursorCol, cursorRow, GameCanvas.isLowRes());
                scorePopups.addElement(floatingtext1);
            }
            int swapRow;
            int swapRowDiff;
            if(selectCol != cursorCol && (swapRowDiff = (swapRow = handValues[handRanks[selectCol]] * lineMultiplier(selectCol)) - swapRowScore) != 0)
            {
                FloatingText floatingtext2 = new FloatingText(swapRowDiff, selectCol, selectRow, GameCanvas.isLowRes());
                scorePopups.addElement(floatingtext2);
            }
            int swapCol;
            int swapColDiff;
            if(selectRow != cursorRow && (swapColDiff = (swapCol = handValues[handRanks[5 + selectRow]] * lineMultiplier(5 + selectRow)) - swapColScore) != 0)
            {
                FloatingText floatingtext3 = new FloatingText(swapColDiff, selectCol, selectRow, GameCanvas.isLowRes());
                scorePopups.addElement(floatingtext3);
            }
        }
    }

    // Each multiplier card taking part in the line's hand doubles its score.
    private int lineMultiplier(int i)
    {
        // An index below 5 means column i, scanned for column-marked cards; 5-9 means row i - 5,
        // scanned for row-marked cards. Each marked multiplier (type 4) doubles the result, so two
        // of them give 1 << 2 = 4.
        int j = 1;
        if(i < 5)
        {
            for(int k = 0; k < 5; k++)
            {
                Card card;
                if((card = cards[k][i]).isColumnMark() && card.getType() == 4)
                    j <<= 1;
            }

            return j;
        }
        for(int l = 0; l < 5; l++)
        {
            Card card1;
            if((card1 = cards[i - 5][l]).isRowMark() && card1.getType() == 4)
                j <<= 1;
        }

        return j;
    }

    /**
     * Finds the first rank whose score is below the new one, so a tie goes after existing equal
     * scores. It shifts the lower entries down by one, dropping the tenth, and rebuilds their
     * labels because each rank number changes. It returns true only for a new top score. Example:
     * with a table of 900, 500, 500, ..., a score of 500 goes in at rank 3.
     */
    private boolean insertHighScore(int score, int scores[], String labels[])
    {
        int j;
        for(j = 0; j < 10 && score <= scores[j]; j++);
        if(j < 10)
        {
            for(int k = 9; k > j; k--)
            {
                int l = scores[k - 1];
                scores[k] = l;
                labels[k] = formatScoreLabel(k, l);
            }

            scores[j] = score;
            labels[j] = formatScoreLabel(j, score);
        }
        return j == 0;
    }

    /**
     * Builds a fixed-width line so that scores of up to seven digits line up. '#1' to '#9' get an
     * extra space that '#10' does not, and the score is then right-aligned in eight characters.
     * Example: rank 0 with score 1200 gives '#1', five spaces and '1200', 11 characters in all,
     * the same length as rank 9's line.
     */
    private static String formatScoreLabel(int i, int j)
    {
        StringBuffer stringbuffer = new StringBuffer("#");
        stringbuffer.append(++i);
        if(i < 10)
            stringbuffer.append(" ");
        int k = String.valueOf(j).length();
        stringbuffer.append(' ');
        for(int l = 0; l < 7 - k; l++)
            stringbuffer.append(' ');

        stringbuffer.append(j);
        return stringbuffer.toString();
    }

    /**
     * Sets up one round. In Survival (mode 3), each round raises the goal by 500 and the time by 5
     * seconds, so round 2 needs 2000 points in 55 seconds; other modes have no goal and 90
     * seconds. Special-card counts come from the tables by round, and the board is dealt again
     * until its starting score is below max(goal / 4, 500).
     */
    private void startRound()
    {
        simpleText = false;
        slowFrameCount = 2;
        timerRunning = false;
        roundOver = false;
        restartRequested = false;
        elapsedSeconds = 0;
        displayedScore = 0;
        if(gameMode == 3)
        {
            roundGoal = 1000 + roundIndex * 500;
            timeLimit = 45 + roundIndex * 5;
        } else
        {
            roundGoal = 0;
            timeLimit = 90;
        }
        timeLeft = timeLimit;
        int i;
        if(roundIndex >= 20)
            i = 20 - (1 + (GameUtil.nextRandom() & 0xff) % 5);
        else
            i = roundIndex;
        lockedCount = lockedCountTable[i];
        hiddenCount = hiddenCountTable[i];
        stoneCount = stoneCountTable[i];
        multiplierCount = multiplierCountTable[i];
        extraTimeCount = extraTimeCountTable[i];
        // Extra-time cards may appear once the time left drops below two thirds of the limit, for
        // example 60 of 90 seconds; -1 turns spawning off, because timeLeft is clamped at 0 and
        // never falls below it.
        if(extraTimeCount > 0)
            spawnThreshold = (timeLimit << 1) / 3;
        else
            spawnThreshold = -1;
        // popupTimer at -1 means no extra-time badge is on screen.
        popupTimer = -1;
        spawnPending = false;
        int j = Math.max(roundGoal / 4, 500);
        // deal again until the starting board is not already worth too much
        do
        {
            // While generating is set, scoreHands and computeRoundScore neither cache swap scores
            // nor create popups for the test deals.
            generating = true;
            Card.resetBoard();
            for(int k = 0; k < 5; k++)
            {
                for(int l = 0; l < 5; l++)
                    if(cards[k][l] == null)
                        cards[k][l] = new Card();
                    else
                        cards[k][l].reset();

            }

            // Special kinds are placed first on random empty cells, and then kind 0 fills every
            // cell that is still empty.
            placeSpecialCards(1, lockedCount);
            placeSpecialCards(2, hiddenCount);
            placeSpecialCards(3, stoneCount);
            placeSpecialCards(4, multiplierCount);
            placeSpecialCards(0, -1);
            scoreHands();
            computeRoundScore();
            resetCards();
        } while(roundScore >= j);
        generating = false;
        // The cursor starts on the centre cell with nothing selected.
        cursorCol = 2;
        cursorRow = 2;
        selecting = false;
    }

    /**
     * With a negative count, every empty card gets the kind. Otherwise random cells are tried
     * until count empty ones have been assigned, using a byte from nextRandom modulo 25, with row
     * = cell / 5 and column = cell % 5. The tables ask for at most six special cards in one round.
     */
    private void placeSpecialCards(int kind, int count)
    {
        if(count < 0)
        {
            for(int k = 0; k < 5; k++)
            {
                for(int m = 0; m < 5; m++)
                {
                    Card card;
                    if((card = cards[k][m]).isEmpty())
                        card.assign(kind, true);
                }

            }

        } else
        {
            for(int l = 0; l < count;)
            {
                int cell;
                Card card1;
                if((card1 = cards[(cell = (GameUtil.nextRandom() & 0xff) % 25) / 5][cell % 5]).isEmpty())
                {
                    card1.assign(kind, true);
                    l++;
                }
            }

        }
    }

    /**
     * Returns false and does nothing until roundOver is set, either by the clock in paint or by
     * the menu's restart and end choices. It then freezes the shown score, moves to state 12 and
     * fills roundEndText. Outside Zen this includes a bonus of 10 points per second left, so 12
     * seconds add 120. It also covers the running total, the best-round record and, per mode, the
     * goal result, the round score, or the final score with the first unlock.
     */
    private boolean endRoundIfDone()
    {
        if(roundOver)
        {
            displayedScore = roundScore;
            timerRunning = false;
            state = 12;
            if(gameMode != 4)
            {
                if(timeLeft > 0)
                {
                    roundScore += timeLeft * 10;
                    roundEndText[0] = "Time Bonus";
                    roundEndText[1] = (new StringBuffer(String.valueOf(timeLeft))).append(" x ").append(10).toString();
                } else
                {
                    roundEndText[0] = "";
                    roundEndText[1] = "";
                }
            } else
            {
                roundEndText[0] = "";
                roundEndText[1] = "";
            }
            // The time bonus is already in roundScore when it is added to the total and compared
            // with the best round.
            totalScore += roundScore;
            roundEndText[9] = "";
            if(roundScore > bestRound)
            {
                // The message appears only when an earlier best existed, so the first round ever
                // finished sets the record silently.
                if(bestRound > 0)
                    roundEndText[9] = "Best Round Ever!";
                bestRound = roundScore;
            }
            if(gameMode == 3)
            {
                roundEndText[3] = (new StringBuffer("Round Goal: ")).append(roundGoal).toString();
                roundEndText[4] = (new StringBuffer("Round Score: ")).append(roundScore).toString();
                if(roundScore >= roundGoal)
                {
                    roundEndText[5] = "";
                    roundEndText[6] = "Round complete!";
                } else
                {
                    roundEndText[5] = "";
                    roundEndText[6] = "Round Failed!";
                }
            } else
            {
                roundEndText[5] = "";
                if(gameMode == 2)
                {
                    roundEndText[3] = (new StringBuffer("Round Score: ")).append(roundScore).toString();
                    roundEndText[4] = "";
                    roundEndText[6] = "";
                    roundEndText[7] = "";
                } else
                {
                    // isNewBestScore inserts totalScore into the mode's table as a side effect, so
                    // Quick and Zen games are recorded here, while 3-Round and Survival games are
                    // recorded in showGameOver.
                    if(isNewBestScore())
                    {
                        roundEndText[3] = "New Best Score!";
                        roundEndText[4] = String.valueOf(totalScore);
                    } else
                    {
                        roundEndText[3] = (new StringBuffer("Final Score: ")).append(roundScore).toString();
                        roundEndText[4] = "";
                    }
                    // The first finished Quick or Zen game raises unlockLevel to 1, which opens
                    // the 3-Round mode and its hi-score page.
                    if(unlockLevel <= 0)
                    {
                        unlockLevel = 1;
                        roundEndText[6] = "New mode unlocked:";
                        roundEndText[7] = "3-Round Game";
                    } else
                    {
                        roundEndText[6] = "";
                        roundEndText[7] = "";
                    }
                }
            }
            if(gameMode == 2 || gameMode == 3)
                dialog.showText((new StringBuffer("End of Round ")).append(roundIndex + 1).toString(), roundEndText, true, true);
            else
                dialog.showText("End of Round", roundEndText, true, true);
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Handles one key code i (flag is passed on to the menu) and also acts as the step of the
     * animation states. It first serves the canvas's pause, resume and exit flags when no dialog
     * is up, then dispatches on state. It returns false when the exit flag or the menu's exit
     * choice finds no try-also screen to show, when the try-also screen of state 15 is dismissed,
     * or for an unknown state; otherwise it returns true.
     */
    public final boolean handleKey(int i, boolean flag)
    {
        boolean flag1;
        if(!dialog.isVisible())
        {
            if(GameCanvas.pausePressed && !mainMenu.isShowing())
            {
                GameCanvas.pausePressed = false;
                // Pausing remembers the state and the time so that resumeGame or state 13 can
                // later move roundStartTime forward by the length of the pause.
                previousState = state;
                state = 1;
                canvas.setPlaying(false);
                mainMenu.show();
                mainMenu.resetSelection();
                pauseTime = System.currentTimeMillis();
                timerRunning = false;
                flag1 = true;
            } else
            if(GameCanvas.resumePressed)
            {
                GameCanvas.resumePressed = false;
                resumeGame();
                flag1 = true;
            } else
            if(GameCanvas.exitPressed)
            {
                GameCanvas.exitPressed = false;
                flag1 = showTryAlso();
            } else
            {
                flag1 = true;
            }
        } else
        {
            // While a dialog is up, only the help pages react to the exit-help flag, returning
            // straight to the menu.
            if(GameCanvas.exitHelpPressed && state == 2)
            {
                GameCanvas.exitHelpPressed = false;
                canvas.setHelpMode(false);
                returnToTitle();
            }
            flag1 = true;
        }
        if(!flag1)
            return false;
        switch(state)
        {
        case 0: // '\0'
            if(MessageBox.isDismissKey(i))
            {
                dialog.hide();
                mainMenu.show();
                state = 1;
            }
            break;

        case 1: // '\001'
            boolean flag2 = true;
            // Menu results are: 0 resume, 1-4 start the mode with that number, 5 help, 6
            // hi-scores, 7 about, 8 exit, 9 restart the round, and 10 end the game.
            int choice = mainMenu.handleKey(i, flag);
            switch(choice)
            {
            case 0: // '\0'
                resumeGame();
                break;

            case 1: // '\001'
            case 2: // '\002'
            case 3: // '\003'
            case 4: // '\004'
                // A new game resets the totals and deals round 0 at once, behind the intro dialog.
                // Quick mode's intro already ends with 'Get ready!', so it goes to state 6 and
                // starts when dismissed; the other modes pass through state 5.
                gameMode = choice;
                totalScore = 0;
                displayedScore = 0;
                totalElapsed = 0;
                gameOver = false;
                roundIndex = 0;
                startRound();
                mainMenu.hide();
                mainMenu.openEndMenu(gameMode);
                switch(gameMode)
                {
                case 1: // '\001'
                    dialog.showText("Quick Game", quickHelpText, true, true);
                    state = 6;
                    break;

                case 2: // '\002'
                    dialog.showText("3-Round Game", threeRoundHelpText, true, true);
                    state = 5;
                    break;

                case 3: // '\003'
                    dialog.showText("Survival", survivalHelpText, true, true);
                    state = 5;
                    break;

                case 4: // '\004'
                    dialog.showText("Zen Mode", zenHelpText, true, true);
                    state = 5;
                    break;
                }
                break;

            case 5: // '\005'
                mainMenu.hide();
                state = 2;
                scorePage = 0;
                showHelp();
                break;

            case 6: // '\006'
                mainMenu.hide();
                state = 3;
                scorePage = 0;
                dialog.showText("Hi-Scores (Quick)", quickLabels, false, false);
                break;

            case 7: // '\007'
                mainMenu.hide();
                state = 4;
                scorePage = 0;
                dialog.showText("Poker Swap", aboutText, true, false);
                break;

            case 8: // '\b'
                flag2 = showTryAlso();
                break;

            case 9: // '\t'
                // Restart and end both set roundOver, so the next call in a play state ends the
                // round through endRoundIfDone. gameOver then sends state 12 to game over, and
                // both flags keep resumeGame from restarting the clock.
                roundOver = true;
                restartRequested = true;
                resumeGame();
                break;

            case 10: // '\n'
                roundOver = true;
                gameOver = true;
                resumeGame();
                break;
            }
            if(!flag2)
                return false;
            break;

        case 2: // '\002'
            // There are eight help pages, numbered 0 to 7; dismissing the last one returns to the
            // menu.
            if(MessageBox.isDismissKey(i))
            {
                scorePage++;
                if(scorePage < 8)
                {
                    dialog.hide();
                    showHelp();
                } else
                {
                    returnToTitle();
                }
            }
            break;

        case 3: // '\003'
            // Hi-score pages run Quick, 3-Round, Survival, Zen, then Best Ever. A page for a mode
            // not yet unlocked is skipped by jumping to Zen, which sets scorePage to 3 so the next
            // dismissal shows Best Ever. Example with unlockLevel 1: Quick, 3-Round, Zen, Best
            // Ever, then back to the menu.
            if(MessageBox.isDismissKey(i))
            {
                boolean flag3 = false;
                switch(scorePage)
                {
                case 0: // '\0'
                    if(unlockLevel > 0)
                    {
                        scorePage++;
                        dialog.hide();
                        dialog.showText("Hi-Scores (3-Rounds)", threeRoundLabels, false, false);
                    } else
                    {
                        flag3 = true;
                    }
                    break;

                case 1: // '\001'
                    if(unlockLevel < 2)
                    {
                        flag3 = true;
                        break;
                    }
                    scorePage++;
                    dialog.hide();
                    dialog.showText("Hi-Scores (Survival)", survivalLabels, false, false);
                    break;

                case 2: // '\002'
                    flag3 = true;
                    break;

                case 3: // '\003'
                    scorePage++;
                    dialog.hide();
                    bestRoundText[2] = String.valueOf(bestRound);
                    if(unlockLevel >= 2)
                    {
                        bestRoundText[4] = "Longest Survival";
                        // bestSurvivalRound is zero-based, hence the + 1.
                        bestRoundText[5] = (new StringBuffer(String.valueOf(bestSurvivalRound + 1))).append(" Round(s)").toString();
                    } else
                    {
                        bestRoundText[4] = "";
                        bestRoundText[5] = "";
                    }
                    dialog.showText("Best Ever", bestRoundText, true, false);
                    break;

                case 4: // '\004'
                    returnToTitle();
                    break;
                }
                if(flag3)
                {
                    scorePage = 3;
                    dialog.hide();
                    dialog.showText("Hi-Scores (Zen)", zenLabels, false, false);
                }
            }
            break;

        case 4: // '\004'
            // The about screen is followed once by the try-also screen and then by the menu.
            if(MessageBox.isDismissKey(i))
                if(scorePage == 0)
                {
                    scorePage++;
                    dialog.hide();
                    dialog.showText("Try also", creditsText, true, false);
                    tryAlsoShown = true;
                } else
                {
                    returnToTitle();
                }
            break;

        case 5: // '\005'
            if(MessageBox.isDismissKey(i))
            {
                dialog.hide();
                // Zen has no round intro; it shows the short rules and waits in state 6 in the
                // same way as a round intro.
                if(gameMode == 4)
                {
                    dialog.showText("Zen Mode", zenHelpTextShort, true, true);
                    state = 6;
                } else
                {
                    showRoundStart();
                }
            }
            break;

        case 6: // '\006'
            if(MessageBox.isDismissKey(i))
            {
                timerRunning = true;
                dialog.hide();
                gameActive = true;
                canvas.setPlaying(true);
                canvas.setFullRepaint(true);
                // The deal animation runs in state 11 from lockStep 0, and setting roundStartTime
                // to -1 keeps paint from counting time until the deal ends.
                lockStep = 0;
                state = 11;
                roundStartTime = -1L;
                canvas.refresh();
            }
            break;

        case 7: // '\007'
            // The round end is checked before each move, so a round that ended in paint takes
            // effect on the next call here.
            if(!endRoundIfDone())
                handleDirection(i, true);
            break;

        case 8: // '\b'
            if(!endRoundIfDone())
                handleDirection(i, false);
            break;

        case 9: // '\t'
            // swap animation: both cards slide towards each other on an arc
            int dCol = cursorCol - selectCol;
            // Offsets grow linearly with swapStep towards the other cell, plus an arc of 2 *
            // min(step, steps - step) pixels across the main direction, which is largest halfway.
            // Example: neighbouring cells have swapSteps 4, so at step 2 each card is half a cell
            // across and 4 pixels off the straight line.
            int dRow = cursorRow - selectRow;
            int offsetX = dCol * columnStep * swapStep / swapSteps;
            int offsetY = dRow * rowStep * swapStep / swapSteps;
            if(Math.abs(dCol) > Math.abs(dRow))
                offsetY += Math.min(swapStep, swapSteps - swapStep) << 1;
            else
                offsetX += Math.min(swapStep, swapSteps - swapStep) << 1;
            swapFrom.setOffset(offsetX, offsetY);
            swapTo.setOffset(-offsetX, -offsetY);
            swapStep++;
            if(swapStep >= swapSteps)
            {
                // The array entries are swapped only after the last frame; until then both cards
                // are drawn at their old cells plus the offsets.
                Card card = cards[cursorRow][cursorCol];
                cards[cursorRow][cursorCol] = cards[selectRow][selectCol];
                cards[selectRow][selectCol] = card;
                selecting = false;
                swapFrom.setOffset(0, 0);
                swapTo.setOffset(0, 0);
                state = 10;
            }
            break;

        case 10: // '\n'
            // The order matters: scoreHands caches the old line scores and regrades, markMatches
            // refreshes the marks, and computeRoundScore sums the lines and emits the changes.
            scoreHands();
            markMatches();
            computeRoundScore();
            // At most one extra-time card waits on the board at a time, and none appears while a
            // badge is on screen. The cell comes from one random byte, with column = byte % 5 and
            // row = (byte >> 4) % 5. It must lie outside the 3x3 block around the cursor, hold a
            // plain card and have no hand mark; otherwise nothing spawns until a later swap. Each
            // spawn lowers the threshold by the round's table value, so with 20 the thresholds are
            // 60, then 40, then 20 seconds.
            if(!spawnPending && popupTimer < 0 && timeLeft < spawnThreshold)
            {
                int random;
                int spawnCol = (random = GameUtil.nextRandom() & 0xff) % 5;
                int spawnRow = (random >> 4) % 5;
                Card card2;
                if((Math.abs(cursorCol - spawnCol) > 1 || Math.abs(cursorRow - spawnRow) > 1) && (card2 = cards[spawnRow][spawnCol]).getType() == 0 && !card2.isRowMark() && !card2.isColumnMark())
                {
                    card2.setKind(5);
                    spawnThreshold -= extraTimeCount;
                    spawnPending = true;
                }
            }
            state = 7;
            break;

        case 11: // '\013'
            // Play starts when the deal finishes, or at once if the round was already ended from
            // the menu, and the clock is then started from the current time.
            if(animateDeal() || roundOver || gameOver)
            {
                state = 7;
                roundStartTime = System.currentTimeMillis();
            }
            break;

        case 12: // '\f'
            // 3-Round and Survival rounds wait for dismissal. 3-Round ends after its third round
            // (roundIndex 2) or on gameOver, and Survival continues only while each goal is met.
            // Quick and Zen play a single round and go straight to saving.
            if(gameMode != 1 && gameMode != 4)
            {
                if(MessageBox.isDismissKey(i))
                {
                    dialog.hide();
                    totalElapsed += elapsedSeconds;
                    if(gameMode == 2)
                    {
                        if(gameOver || roundIndex >= 2)
                        {
                            showGameOver();
                        } else
                        {
                            roundIndex++;
                            startRound();
                            showRoundStart();
                        }
                    } else
                    if(!gameOver && roundScore >= roundGoal)
                    {
                        roundIndex++;
                        startRound();
                        showRoundStart();
                    } else
                    {
                        showGameOver();
                    }
                }
            } else
            {
                saveGame(i);
            }
            break;

        case 13: // '\r'
            if(MessageBox.isDismissKey(i))
            {
                // Closing a hint dialog restores the state saved in handleDirection, which can be
                // 9 when the hint came with a swap, and moves roundStartTime forward so the time
                // spent on the hint is not counted.
                timerRunning = true;
                dialog.hide();
                gameActive = true;
                canvas.setPlaying(true);
                canvas.setFullRepaint(true);
                state = previousState;
                roundStartTime += System.currentTimeMillis() - pauseTime;
                canvas.refresh();
            }
            break;

        case 14: // '\016'
            saveGame(i);
            break;

        case 15: // '\017'
            if(MessageBox.isDismissKey(i))
                return false;
            break;

        default:
            return false;
        }
        return true;
    }

    /**
     * Shows the menu in state 1; when mainMenu.isEndMenu() is true, the canvas is also switched
     * out of play and into menu mode.
     */
    private void returnToTitle()
    {
        dialog.hide();
        if(mainMenu.isEndMenu())
        {
            canvas.setPlaying(false);
            canvas.setMenuMode(true);
            canvas.setFullRepaint(true);
        }
        mainMenu.show();
        state = 1;
    }

    /**
     * Returns to the state saved when the menu opened. If the game goes on, the clock restarts and
     * roundStartTime moves forward by the length of the pause. State 11 is skipped because the
     * deal sets roundStartTime when it ends. After the restart or end choices, only the menu is
     * hidden and the clock stays stopped.
     */
    private void resumeGame()
    {
        state = previousState;
        if(!gameOver && !restartRequested)
        {
            mainMenu.hide();
            if(!roundOver)
            {
                canvas.setPlaying(true);
                gameActive = true;
                canvas.setFullRepaint(true);
            }
            timerRunning = true;
            if(state != 11)
                roundStartTime += System.currentTimeMillis() - pauseTime;
        } else
        {
            mainMenu.hide();
        }
    }

    /**
     * Gives the left pixel edge of column i; boardY gives the top edge of row i in the same way.
     */
    public static int boardX(int i)
    {
        return boardLeft + i * columnStep;
    }

    public static int boardY(int i)
    {
        return boardTop + i * rowStep;
    }

    /**
     * Draws one frame from the current fields and, during play, also advances the round. It
     * updates elapsedSeconds and timeLeft from the wall clock, sets roundOver at zero, eases the
     * shown score and moves the popups. The full background is copied only while the clock runs,
     * after drawFrame, or on the title; other frames only set the clip rectangle that drawFrame
     * stored. The menu and dialog are painted last, on top.
     */
    public final void paint(Graphics graphics)
    {
        frameCount++;
        if(timerRunning || skipFrame || state == 0)
        {
            graphics.setClip(0, 0, width, height);
            graphics.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        } else
        {
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        }
        if(timerRunning)
        {
            // after a few slow frames fall back to plain shadowed text
            if(!simpleText)
                if(GameCanvas.slowFrame)
                {
                    // Two slow frames in a row are enough to switch, a normal frame resets the
                    // count, and startRound turns plain text off again.
                    if(--slowFrameCount <= 0)
                        simpleText = true;
                } else
                {
                    slowFrameCount = 2;
                }
            Graphics graphics1 = graphics;
            Card.tick();
            GameUtil.saveClip(graphics1);
            int row = 0;
            int cellY = boardTop;
            // Cells are drawn row by row. The cursor card is shifted one pixel right and up, and
            // during a swap (state 9) the two moving cards are left out here.
            for(int left = boardLeft; row < 5; cellY += rowStep)
            {
                int cellX = left;
                for(int col = 0; col < 5; col++)
                {
                    if(col == cursorCol && row == cursorRow)
                    {
                        if(state != 9)
                            cards[row][col].draw(graphics1, cellX + 1, cellY - 1, true);
                    } else
                    if(state != 9 || col != selectCol || row != selectRow)
                        cards[row][col].draw(graphics1, cellX, cellY, true);
                    cellX += columnStep;
                }

                row++;
            }

            // The swapping cards are drawn last, over the rest, at their own cells plus the
            // offsets set in case 9.
            if(state == 9)
            {
                cards[selectRow][selectCol].draw(graphics1, boardLeft + selectCol * columnStep, boardTop + selectRow * rowStep, false);
                cards[cursorRow][cursorCol].draw(graphics1, boardLeft + cursorCol * columnStep, boardTop + cursorRow * rowStep, false);
            }
            if(state == 7 || state == 8)
            {
                Graphics graphics2 = graphics;
                GameUtil.saveClip(graphics2);
                int wobble;
                // Bits 1-2 of the frame count give 0, 1, 2, 3, two frames each; 3 is turned into
                // 1, so the frame width pulses 0, 1, 2, 1.
                if((wobble = ((int)frameCount & 6) >> 1) == 3)
                    wobble = 1;
                int boxX = boardLeft + cursorCol * columnStep - wobble;
                int boxY = boardTop + cursorRow * rowStep - 3;
                graphics2.setColor(0);
                graphics2.drawRect(boxX - 1, boxY - 1, Card.cardWidth() + (wobble + 1 << 1), Card.cardHeight() + 4);
                graphics2.drawRect(boxX + 1, boxY + 1, Card.cardWidth() + (wobble - 1 << 1), Card.cardHeight());
                Card card;
                int pearlOffset;
                // A locked cursor card gets an orange cross, and its pearls use the second frame
                // of iconImage.
                if((card = cards[cursorRow][cursorCol]).getType() == 1)
                {
                    graphics2.setColor(0xff6000);
                    graphics2.drawLine(boxX, boxY, boxX + Card.cardWidth() + (wobble << 1), boxY + Card.cardHeight() + 2);
                    graphics2.drawLine(boxX, boxY + Card.cardHeight() + 2, boxX + Card.cardWidth() + (wobble << 1), boxY);
                    pearlOffset = iconFrame;
                } else
                {
                    graphics2.setColor(0xe000);
                    pearlOffset = 0;
                }
                graphics2.drawRect(boxX, boxY, Card.cardWidth() + (wobble << 1), Card.cardHeight() + 2);
                // When the cursor and the selection differ, a pearl sits on each of the two cells
                // and 2 * distance pearls move between them. Their phase comes from elapsed &
                // 0x1ff, so they advance one spacing every 512 ms and repeat. When the cursor is
                // on the selected cell, a single pearl blinks every 512 ms.
                if(selecting)
                {
                    long elapsed = System.currentTimeMillis() - selectStartTime;
                    int startX = boardLeft + selectCol * columnStep + (Card.cardWidth() >> 1) - (iconFrame >> 1);
                    int startY = boardTop + selectRow * rowStep + (Card.cardHeight() >> 1) - (iconFrame >> 1);
                    if(selectCol != cursorCol || selectRow != cursorRow)
                    {
                        // a moving trail of pearls from the selected card to the cursor
                        int dCol = cursorCol - selectCol;
                        int dRow = cursorRow - selectRow;
                        int steps = Math.max(Math.abs(dCol), Math.abs(dRow)) << 1;
                        int trailX = startX + (dCol * columnStep * ((int)elapsed & 0x1ff) / steps >> 9);
                        int trailY = startY + (dRow * rowStep * ((int)elapsed & 0x1ff) / steps >> 9);
                        drawPearl(graphics2, startX, startY, pearlOffset);
                        for(int n = 0; n < steps; n++)
                            drawPearl(graphics2, trailX + n * dCol * columnStep / steps, trailY + n * dRow * rowStep / steps, pearlOffset);

                        drawPearl(graphics2, startX + dCol * columnStep, startY + dRow * rowStep, pearlOffset);
                    } else
                    if(((int)elapsed & 0x200) == 0)
                        drawPearl(graphics2, startX, startY, pearlOffset);
                }
            }
            Graphics graphics3 = graphics;
            if(System.currentTimeMillis() <= 0L)
            {
                Graphics graphics4 = graphics3;
                graphics3.setFont(largeFont);
                int boxWidth = (graphics3.getFont().stringWidth(null) << 2) / 3;
                int left = (width >> 1) - (boxWidth >> 1);
                int right = left + boxWidth;
                int top = (height >> 1) - (graphics3.getFont().getHeight() << 1) / 3;
                int bottom = (height >> 1) + graphics3.getFont().getHeight() / 3;
                int shade = 0;
                int shadeStep = 255 / (bottom - top);
                for(int lineY = top; lineY <= bottom; lineY++)
                {
                    graphics3.setColor(0, 224, 255 - shade);
                    shade += shadeStep;
                    graphics3.drawLine(left, lineY, right, lineY);
                }

                graphics3.setColor(0);
                graphics3.drawRect(left - 1, top - 1, boxWidth + 2, bottom - top + 2);
                graphics3.setColor(0xffffff);
                GameUtil.drawOutlinedText(graphics3, null, width >> 1, height >> 1, Graphics.HCENTER | Graphics.BASELINE, 0);
            }
            Graphics graphics5 = graphics;
            Graphics graphics6 = graphics5;
            graphics5.setFont(largeFont);
            int scoreColor;
            // The shown score steps towards roundScore by 100 per frame, or by 400 once the round
            // is over and the gap is above 400, and it snaps when the gap is below 100; for
            // example, 0 to 1250 takes 12 steps of 100 and then one snap. While it moves, it
            // flashes between orange and white every two frames.
            if(roundScore != displayedScore)
            {
                // count the displayed score towards the real one
                int diff;
                if((diff = Math.abs(roundScore - displayedScore)) < 100)
                {
                    displayedScore = roundScore;
                } else
                {
                    int sign = (roundScore - displayedScore) / diff;
                    if(roundOver && diff > 400)
                        displayedScore += sign * 400;
                    else
                        displayedScore += sign * 100;
                }
                if((flashCounter & 2) == 0)
                    scoreColor = 0xff8810;
                else
                    scoreColor = 0xffffff;
                flashCounter++;
            } else
            {
                flashCounter = 0;
                scoreColor = 0xffffff;
            }
            String s;
            // Only Zen mode labels the score, using a shorter label on low-resolution screens.
            if(gameMode != 4)
                s = "";
            else
            if(GameCanvas.isLowRes())
                s = "Score:";
            else
                s = "Score: ";
            String s2;
            s2 = (new StringBuffer(String.valueOf(s))).append(displayedScore).toString();
            if(simpleText)
            {
                graphics6.setColor(0);
                graphics6.drawString(s2, scoreX + 1, scoreY + 1, Graphics.TOP | Graphics.LEFT);
                graphics6.setColor(scoreColor);
                graphics6.drawString(s2, scoreX, scoreY, Graphics.TOP | Graphics.LEFT);
            } else
            {
                graphics6.setColor(scoreColor);
                GameUtil.drawOutlinedText(graphics6, s2, scoreX, scoreY, Graphics.TOP | Graphics.LEFT, 0);
            }
            // Survival shows the goal at the right, with the label 'G:' on low-resolution screens
            // or for goals above 9999.
            if(gameMode == 3)
            {
                String s1;
                if(!GameCanvas.isLowRes() && roundGoal <= 9999)
                    s1 = "Goal:";
                else
                    s1 = "G:";
                s1 = (new StringBuffer(String.valueOf(s1))).append(roundGoal).toString();
                if(simpleText)
                {
                    graphics6.setColor(0);
                    graphics6.drawString(s1, goalX + 1, goalY + 1, Graphics.TOP | Graphics.RIGHT);
                    graphics6.setColor(0xffffff);
                    graphics6.drawString(s1, goalX, goalY, Graphics.TOP | Graphics.RIGHT);
                } else
                {
                    graphics6.setColor(0xffffff);
                    GameUtil.drawOutlinedText(graphics6, s1, goalX, goalY, Graphics.TOP | Graphics.RIGHT, 0);
                }
            }
            // roundStartTime is -1 during the deal, so the clock counts only from the end of the
            // deal, and pauses are taken out by moving roundStartTime forward.
            if(timerRunning && !roundOver && roundStartTime != -1L)
                elapsedSeconds = (int)((System.currentTimeMillis() - roundStartTime) / 1000L);
            if(gameMode != 4)
            {
                if(timerRunning && !roundOver)
                {
                    // timeLimit can grow during the round through extra-time cards, which raises
                    // timeLeft at once. Reaching zero clamps it and sets roundOver; the round-end
                    // dialog then waits for the next handleKey call in state 7 or 8.
                    timeLeft = timeLimit - elapsedSeconds;
                    if(timeLeft <= 0)
                    {
                        timeLeft = 0;
                        roundOver = true;
                    }
                }
                String s3 = GameUtil.formatTime(timeLeft);
                // Ten seconds or less are drawn in red.
                if(timeLeft > 10)
                {
                    if(simpleText)
                    {
                        graphics6.setColor(0);
                        graphics6.drawString(s3, timerX + 1, timerY + 1, Graphics.HCENTER | Graphics.TOP);
                        graphics6.setColor(0xffc000);
                        graphics6.drawString(s3, timerX, timerY, Graphics.HCENTER | Graphics.TOP);
                    } else
                    {
                        graphics6.setColor(0xffc000);
                        GameUtil.drawOutlinedText(graphics6, s3, timerX, timerY, Graphics.HCENTER | Graphics.TOP, 0);
                    }
                } else
                {
                    graphics6.setColor(0);
                    if(simpleText)
                    {
                        graphics6.drawString(s3, timerX + 1, timerY + 1, Graphics.HCENTER | Graphics.TOP);
                        graphics6.setColor(0xff0000);
                        graphics6.drawString(s3, timerX, timerY, Graphics.HCENTER | Graphics.TOP);
                    } else
                    {
                        GameUtil.drawOutlinedText(graphics6, s3, timerX, timerY, Graphics.HCENTER | Graphics.TOP, 0xff0000);
                    }
                }
            }
            // The extra-time badge rises a quarter of a row per frame and closes 1/8 of its
            // horizontal gap to the timer each frame, for at most 21 frames or until it leaves the
            // top of the screen.
            if(popupTimer >= 0)
            {
                Card.drawBadge(graphics6, popupX, popupY);
                popupY -= rowStep >> 2;
                if(popupY < 0)
                    popupTimer = -1;
                popupX += timerX - popupX >> 3;
                popupTimer--;
            }
            // Each score popup draws itself and reports when it is finished; finished entries are
            // set to null in place, and the next computeRoundScore empties the vector.
            for(int n = 0; n < scorePopups.size(); n++)
            {
                FloatingText floatingtext;
                if((floatingtext = (FloatingText)scorePopups.elementAt(n)) != null && floatingtext.drawStep(graphics6))
                    scorePopups.setElementAt(null, n);
            }

        } else
        if(state == 0)
        {
            // The title screen draws only the press-fire prompt over the background.
            GameUtil.drawPressFire(graphics, width >> 1, height - (3 * smallFont.getHeight() >> 1), width, height);
        } else
        if(!introDone && mainMenu.isShowing() && !skipFrame)
            if(GameCanvas.slowFrame)
            {
                // While the menu shows, two slow frames in a row mark the intro as done; a normal
                // frame resets the count.
                if(--introCounter <= 0)
                    introDone = true;
            } else
            {
                introCounter = 2;
            }
        mainMenu.paint(graphics);
        dialog.paint(graphics);
        skipFrame = false;
    }

    private static void setClipRect(int i, int j, int k, int l)
    {
        clipX = i;
        clipY = j;
        clipWidth = k;
        clipHeight = l;
    }

    /**
     * Tiles the silk texture over backgroundImage and centres the title image 4 pixels above
     * mid-screen; a failing load leaves the background as drawn so far.
     */
    private static void drawTitle(Graphics graphics)
    {
        try
        {
            Image image = Image.createImage("/title.png");
            tileSilk();
            graphics.drawImage(image, width >> 1, (height >> 1) - 4, Graphics.HCENTER | Graphics.VCENTER);
        }
        catch(Exception ignored) { }
    }

    /**
     * Covers the screen-sized backgroundImage with copies of the silk image starting at the
     * top-left corner, with the last copies cut off at the right and bottom edges.
     */
    public static void tileSilk()
    {
        Graphics graphics = backgroundImage.getGraphics();
        int i = silkImage.getWidth();
        int j = silkImage.getHeight();
        for(int k = 0; k < width; k += i)
        {
            for(int l = 0; l < height; l += j)
                graphics.drawImage(silkImage, k, l, Graphics.TOP | Graphics.LEFT);

        }

    }

    /**
     * Draws a two-line frame around the given rectangle on the background. It makes that rectangle
     * the clip area for frames without a full redraw, and sets skipFrame so the next paint copies
     * the background once in full.
     */
    public static void drawFrame(int i, int j, int k, int l)
    {
        Graphics graphics = backgroundImage.getGraphics();
        graphics.setColor(0xffff60);
        graphics.drawRect(i - 3, j - 3, k + 5, l + 5);
        graphics.setColor(0xffb060);
        graphics.drawRect(i - 1, j - 1, k + 1, l + 1);
        setClipRect(i, j, k, l);
        skipFrame = true;
    }

    /**
     * iconImage holds pearl frames side by side, so clipping to one iconFrame-sized square and
     * shifting the image left by k and up by iconY shows a single frame; the clip is then restored
     * from GameUtil's saved copy.
     */
    private static void drawPearl(Graphics graphics, int i, int j, int k)
    {
        graphics.setClip(i, j, iconFrame, iconFrame);
        graphics.drawImage(iconImage, i - k, j - iconY, Graphics.TOP | Graphics.LEFT);
        GameUtil.restoreClip(graphics);
    }

    // Slides the cards one after another from the deal point onto the board;
    // returns true once every card is in place.
    private boolean animateDeal()
    {
        // Card n (in row-major order) starts moving once lockStep passes n and covers the distance
        // in eight steps. At lockStep n + 1 its offset is 7/8 of the way from its cell to
        // (targetX, targetY), and at n + 8 it sits in place, so the last card lands at lockStep
        // 32. lockStep grows by 2 per call in plain-text mode, halving the deal. The result checks
        // only the last card's offset, which is the last to settle.
        int dealt = Math.min(lockStep, 25);
        int n = 0;
        int col = 0;
        int row = 0;
        int offsetX;
        int offsetY;
        do
        {
            int remaining;
            if((remaining = 8 - (lockStep - n)) < 0)
            {
                offsetX = 0;
                offsetY = 0;
            } else
            {
                offsetX = (targetX - (boardLeft + col * columnStep)) * remaining / 8;
                offsetY = (targetY - (boardTop + row * rowStep)) * remaining / 8;
            }
            cards[row][col].setFaceUp(true);
            cards[row][col].setOffset(offsetX, offsetY);
            if(++col >= 5)
            {
                col = 0;
                row++;
            }
        } while(++n < dealt);
        if(simpleText)
            lockStep += 2;
        else
            lockStep++;
        return dealt == 25 && offsetX == 0 && offsetY == 0;
    }

    /**
     * Handles a play-state key: flag is true in state 7 and false in state 8, where a direction is
     * already held. A new direction moves the cursor at once and enters state 8, while the same
     * direction repeated in state 8 moves only on every fourth call. Pushing against the board
     * edge leaves the cursor where it is and drops back to state 7.
     */
    private void handleDirection(int i, boolean flag)
    {
        boolean flag1 = false;
        // Fire or the select flag counts as select; any other key clears inputHeld, so select acts
        // again only after some other key has been seen.
        if(i != GameCanvas.FIRE && !GameCanvas.selectPressed)
        {
            inputHeld = false;
            if(!flag && lastKey == i)
            {
                repeatCounter++;
                if(repeatCounter / 4 <= 0)
                    flag1 = false;
                else
                    flag1 = true;
            } else
            {
                flag1 = true;
                state = 8;
                lastKey = i;
            }
            if(flag1)
            {
                repeatCounter = 0;
                switch(i)
                {
                case GameCanvas.UP:
                    if(cursorRow <= 0)
                    {
                        cursorRow = 0;
                        state = 7;
                        break;
                    }
                    cursorRow--;
                    break;

                case GameCanvas.LEFT:
                    if(cursorCol <= 0)
                    {
                        cursorCol = 0;
                        state = 7;
                        break;
                    }
                    cursorCol--;
                    break;

                case GameCanvas.RIGHT:
                    if(cursorCol >= 4)
                    {
                        cursorCol = 4;
                        state = 7;
                        break;
                    }
                    cursorCol++;
                    break;

                case GameCanvas.DOWN:
                    if(cursorRow >= 4)
                    {
                        cursorRow = 4;
                        state = 7;
                        break;
                    }
                    cursorRow++;
                    break;

                default:
                    state = 7;
                    break;
                }
            }
        } else
        {
            GameCanvas.selectPressed = false;
            if(!inputHeld)
            {
                inputHeld = true;
                Card card;
                // Locked cards (type 1) can be neither picked nor swapped into. Select on the
                // selected cell cancels the selection. On another cell it starts the swap in state
                // 9, with four frames per cell of the larger axis distance, so a card three cells
                // away takes 12 frames.
                if((card = cards[cursorRow][cursorCol]).getType() != 1)
                    if(selecting)
                    {
                        if(selectCol == cursorCol && selectRow == cursorRow)
                        {
                            selecting = false;
                        } else
                        {
                            Card.clearFlags();
                            i = Math.max(Math.abs(cursorCol - selectCol), Math.abs(cursorRow - selectRow));
                            swapSteps = i << 2;
                            swapStep = 0;
                            swapFrom = cards[selectRow][selectCol];
                            swapTo = card;
                            swapFrom.setOffset(0, 0);
                            swapTo.setOffset(0, 0);
                            state = 9;
                        }
                    } else
                    {
                        selecting = true;
                        selectCol = cursorCol;
                        selectRow = cursorRow;
                        selectStartTime = System.currentTimeMillis();
                    }
                Card card1 = card;
                boolean flag2 = false;
                // The first time select is pressed on a card of a special type, locked ones
                // included, its hint dialog opens and the flag is cleared so saveGame stores the
                // hint as shown. The clock pauses and state 13 waits for dismissal, with the
                // current state, possibly 9, saved so play continues afterwards.
                switch(card1.getType())
                {
                default:
                    break;

                case 1: // '\001'
                    if(lockedHintShown)
                    {
                        dialog.show(card1, "Locked Card", lockedHintText, true, true);
                        lockedHintShown = false;
                        flag2 = true;
                    }
                    break;

                case 2: // '\002'
                    if(hiddenHintShown)
                    {
                        dialog.show(card1, "Hidden Card", hiddenHintText, true, true);
                        hiddenHintShown = false;
                        flag2 = true;
                    }
                    break;

                case 3: // '\003'
                    if(stoneHintShown)
                    {
                        dialog.show(card1, "Stone", stoneHintText, true, true);
                        stoneHintShown = false;
                        flag2 = true;
                    }
                    break;

                case 4: // '\004'
                    if(multiplierHintShown)
                    {
                        dialog.show(card1, "Multiplier", multiplierHintText, true, true);
                        multiplierHintShown = false;
                        flag2 = true;
                    }
                    break;

                case 5: // '\005'
                    if(extraTimeHintShown)
                    {
                        dialog.show(card1, "Extra Time", extraTimeHintText, true, true);
                        extraTimeHintShown = false;
                        flag2 = true;
                    }
                    break;
                }
                if(flag2)
                {
                    timerRunning = false;
                    previousState = state;
                    state = 13;
                    pauseTime = System.currentTimeMillis();
                }
            }
        }
    }

    /**
     * Opens the round intro in state 6, which is reached only for 3-Round and Survival; 3-Round
     * shows 'Get ready!', and Survival shows the goal in points and the time limit.
     */
    private void showRoundStart()
    {
        state = 6;
        if(gameMode == 2)
        {
            dialog.showText((new StringBuffer("Round ")).append(roundIndex + 1).toString(), readyText, true, true);
        } else
        {
            goalText[3] = (new StringBuffer(String.valueOf(String.valueOf(roundGoal)))).append(" pts").toString();
            goalText[5] = (new StringBuffer("Time: ")).append(GameUtil.formatTime(timeLimit)).toString();
            dialog.showText((new StringBuffer("Round ")).append(roundIndex + 1).toString(), goalText, true, true);
        }
    }

    /**
     * Shows help page scorePage (0-7): three text pages, then one page per special card, drawn
     * with helpCard set to that kind. The extra-time page uses a plain card given kind 5, as
     * spawning does in play. Help mode on the canvas lets the exit-help flag end the pages.
     */
    private void showHelp()
    {
        switch(scorePage)
        {
        case 0: // '\0'
            dialog.showText("How to Play", howToPlayText, true, false);
            break;

        case 1: // '\001'
            dialog.showText("Swapping cards", swapHelpText, true, false);
            break;

        case 2: // '\002'
            dialog.showText("Hand Scores", handRankLabels, true, false);
            break;

        case 3: // '\003'
            helpCard.assign(4, false);
            helpCard.setFaceUp(true);
            dialog.show(helpCard, "Multiplier", multiplierHintText, true, false);
            break;

        case 4: // '\004'
            helpCard.assign(3, false);
            helpCard.setFaceUp(true);
            dialog.show(helpCard, "Stone", stoneHintText, true, false);
            break;

        case 5: // '\005'
            helpCard.assign(2, false);
            helpCard.setFaceUp(true);
            dialog.show(helpCard, "Hidden Card", hiddenHintText, true, false);
            break;

        case 6: // '\006'
            helpCard.assign(1, false);
            helpCard.setFaceUp(true);
            dialog.show(helpCard, "Locked Card", lockedHintText, true, false);
            break;

        case 7: // '\007'
            helpCard.assign(0, false);
            helpCard.setKind(5);
            helpCard.setFaceUp(true);
            dialog.show(helpCard, "Extra Time", extraTimeHintText, true, false);
            break;
        }
        canvas.setHelpMode(true);
    }

    /**
     * Ends a 3-Round or Survival game in state 14. It records totalScore through isNewBestScore,
     * then either unlocks Survival when it is still locked after a 3-Round game, or reports a new
     * longest survival, shown one-based.
     */
    private void showGameOver()
    {
        timerRunning = false;
        state = 14;
        totalElapsed += elapsedSeconds;
        if(isNewBestScore())
            gameOverText[1] = "New Best Score!";
        else
            gameOverText[1] = "Final Score:";
        gameOverText[3] = String.valueOf(totalScore);
        if(gameMode == 2 && unlockLevel < 2)
        {
            unlockLevel = 2;
            gameOverText[5] = "New mode unlocked:";
            gameOverText[6] = "Survival";
            gameOverText[7] = "";
        } else
        if(gameMode == 3 && roundIndex > bestSurvivalRound)
        {
            bestSurvivalRound = roundIndex;
            gameOverText[5] = "";
            gameOverText[6] = "New highest round!";
            gameOverText[7] = String.valueOf(bestSurvivalRound + 1);
        } else
        {
            gameOverText[5] = "";
            gameOverText[6] = "";
            gameOverText[7] = "";
        }
        dialog.showText("Game Over", gameOverText, true, true);
    }

    /**
     * Inserts totalScore into the current mode's table and returns whether it became the top
     * score; when no mode matches, nothing is inserted and false is returned.
     */
    private boolean isNewBestScore()
    {
        boolean flag = false;
        switch(gameMode)
        {
        case 1: // '\001'
            flag = insertHighScore(totalScore, quickScores, quickLabels);
            break;

        case 2: // '\002'
            flag = insertHighScore(totalScore, threeRoundScores, threeRoundLabels);
            break;

        case 3: // '\003'
            flag = insertHighScore(totalScore, survivalScores, survivalLabels);
            break;

        case 4: // '\004'
            flag = insertHighScore(totalScore, zenScores, zenLabels);
            break;
        }
        return flag;
    }

    /**
     * On dismissal, writes every field at the offsets loadProgress reads, then opens, saves and
     * closes the store. It returns to the menu with the updated unlock level and no game mode
     * (-1). Hint flags are stored as they stand, so a hint that has been seen stays off in later
     * runs.
     */
    private void saveGame(int i)
    {
        if(MessageBox.isDismissKey(i))
        {
            dialog.hide();
            store.writeInt(0, gamesPlayed);
            store.writeByte(4, (byte)unlockLevel);
            store.writeInt(5, bestSurvivalRound);
            store.writeInt(9, bestRound);
            store.writeFlag(13, lockedHintShown);
            store.writeFlag(14, hiddenHintShown);
            store.writeFlag(15, stoneHintShown);
            store.writeFlag(16, multiplierHintShown);
            store.writeFlag(17, extraTimeHintShown);
            for(int j = 0; j < 10; j++)
            {
                store.writeInt(18 + (j << 4), quickScores[j]);
                store.writeInt(18 + (j << 4) + 4, zenScores[j]);
                store.writeInt(18 + (j << 4) + 8, threeRoundScores[j]);
                store.writeInt(18 + (j << 4) + 12, survivalScores[j]);
            }

            store.open();
            store.save();
            store.close();
            gameOver = false;
            restartRequested = false;
            state = 1;
            mainMenu.setMode(unlockLevel);
            mainMenu.show();
            gameMode = -1;
            canvas.setTitleMode(true);
            canvas.setFullRepaint(true);
        }
    }

    /**
     * Shows the try-also screen in state 15 at most once per run, and only on the 1st, 5th, 20th
     * or 40th launch as counted by gamesPlayed; otherwise it returns false.
     */
    private boolean showTryAlso()
    {
        if(tryAlsoShown || gamesPlayed != 1 && gamesPlayed != 5 && gamesPlayed != 20 && gamesPlayed != 40)
        {
            return false;
        } else
        {
            mainMenu.hide();
            state = 15;
            scorePage = 0;
            dialog.showText("Try also", creditsText, true, false);
            tryAlsoShown = true;
            return true;
        }
    }

    private static GameCanvas canvas;
    private static int gamesPlayed;
    private static boolean tryAlsoShown = false;
    private static int width;
    private static int height;
    private static long frameCount;
    /**
     * simpleText is set after two slow frames in a row; text is then drawn with a one-pixel shadow
     * instead of GameUtil's outline, and the deal runs at double speed.
     */
    private static boolean simpleText;
    private static int slowFrameCount;
    private static boolean introDone;
    private static int introCounter;
    private static Font largeFont;
    private static Font smallFont;
    private static int digitWidth;
    private static int columnStep;
    private static int rowStep;
    private static int boardLeft;
    private static int boardTop;
    private static int targetX;
    private static int targetY;
    private static int clipX;
    private static int clipY;
    private static int clipWidth;
    private static int clipHeight;
    /**
     * True forces the next paint to copy the whole background; it starts true so the first frame
     * is drawn complete.
     */
    private static boolean skipFrame = true;
    private static Image backgroundImage;
    /**
     * True only while startRound deals test boards.
     */
    private boolean generating;
    private Card cards[][];
    /**
     * Holds the hand grade of each line as an index into handValues, with 0-4 for the columns and
     * 5-9 for the rows.
     */
    private int handRanks[];
    /**
     * Scratch list of the current line's five ranks, sorted from high to low by evaluateLine.
     */
    private int lineRanks[];
    private static final String handRankLabels[] = {
        "One Pair = 200", "Two Pair = 500", "3 of a Kind = 700", "Straight = 1000", "Flush = 1200", "Full House = 1500", "4 of a Kind = 3000", "Straight Flush=6000"
    };
    /**
     * Points for each grade that evaluateLine returns, from 0 for no hand to 6000 for a straight
     * flush; handRankLabels lists grades 1 to 8 for the help page.
     */
    private static final int handValues[] = {
        0, 200, 500, 700, 1000, 1200, 1500, 3000, 6000
    };
    private int cursorCol;
    private int cursorRow;
    private int lastKey;
    private int repeatCounter;
    private boolean inputHeld;
    private int lockedCount;
    private int hiddenCount;
    private int stoneCount;
    private int multiplierCount;
    private int extraTimeCount;
    /**
     * Seconds left below which the next extra-time card may appear, or -1 when the round has none.
     */
    private int spawnThreshold;
    /**
     * True from the moment an extra-time card spawns until it pays out in applyLine.
     */
    private boolean spawnPending;
    /**
     * Each hint flag is true while its hint is still to be shown.
     */
    private boolean lockedHintShown;
    private boolean hiddenHintShown;
    private boolean stoneHintShown;
    private boolean multiplierHintShown;
    private boolean extraTimeHintShown;
    private Card helpCard;
    private int lockedCountTable[];
    private int hiddenCountTable[];
    private int stoneCountTable[];
    private int multiplierCountTable[];
    private int extraTimeCountTable[];
    /**
     * Counts the steps of the deal animation and is reset when play starts.
     */
    private int lockStep;
    private Card swapFrom;
    private Card swapTo;
    private boolean selecting;
    private long selectStartTime;
    private int selectCol;
    private int selectRow;
    /**
     * The number of frames in the current swap animation, and the frame reached so far.
     */
    private int swapSteps;
    private int swapStep;
    private int[] spawnFlags;
    private MessageBox dialog;
    private MainMenu mainMenu;
    private static Image silkImage;
    public static Image emptyImage;
    public static Image clubsImage;
    public static Image diamondsImage;
    public static Image heartsImage;
    public static Image spadesImage;
    public static Image backImage;
    public static Image lockImage;
    public static Image multiplierImage;
    public static Image stoneImage;
    public static Image extraTimeImage;
    private static Image iconImage;
    /**
     * Pixel size of one pearl frame (11 or 8) and the row iconY it is cut from, both set by the
     * font tier.
     */
    private static int iconFrame;
    private static int iconY;
    /**
     * Ranges from 0 to 3, where 3 has the largest fonts; it also selects the card image sizes.
     */
    private static int fontTier;
    /**
     * States are: 0 title, 1 menu, 2 help pages, 3 hi-score pages, 4 about and try-also, 5 mode
     * intro, 6 round intro, 7 play, 8 play with a direction held, 9 swap animation, 10 rescoring,
     * 11 deal animation, 12 round end, 13 hint dialog, 14 game over, and 15 try-also on exit.
     */
    private int state;
    /**
     * The state to return to after the pause menu or a hint dialog.
     */
    private int previousState;
    private static int scoreX = 3;
    private static int scoreY = 0;
    /**
     * roundScore is the true score of the round, and displayedScore trails it on screen.
     */
    private int roundScore;
    private int displayedScore;
    private int flashCounter;
    /**
     * The sum of the round scores, time bonuses included, over the current game.
     */
    private int totalScore;
    private int bestRound;
    private Vector scorePopups;
    /**
     * Line scores from before the latest swap, cached by scoreHands for the floating labels.
     */
    private int startRowScore;
    private int startColScore;
    private int swapRowScore;
    private int swapColScore;
    private static int timerX;
    private static int timerY;
    private int popupX;
    private int popupY;
    /**
     * Frames left for the extra-time badge, negative when none is on screen.
     */
    private int popupTimer;
    /**
     * Wall-clock start of the round, moved forward by pauses, and -1 until the deal ends.
     */
    private long roundStartTime;
    private long pauseTime;
    private int elapsedSeconds;
    private int totalElapsed;
    private int timeLeft;
    /**
     * In seconds; each extra-time card that pays out adds 15.
     */
    private int timeLimit;
    private boolean timerRunning;
    private boolean gameActive;
    private static int goalX;
    private static int goalY;
    private boolean gameOver;
    private boolean restartRequested;
    private boolean roundOver;
    /**
     * Set only in Survival, and 0 in the other modes.
     */
    private int roundGoal;
    /**
     * Zero-based number of the current round.
     */
    private int roundIndex;
    private int bestSurvivalRound;
    /**
     * 0 at first, 1 after the first Quick or Zen game, and 2 after the first 3-Round game; the
     * 3-Round and Survival hi-score pages need 1 and 2 respectively.
     */
    private int unlockLevel;
    private String readyText[];
    private String goalText[];
    private String roundEndText[];
    /**
     * 1 Quick, 2 3-Round, 3 Survival, 4 Zen, and -1 after saving when no game is running.
     */
    private int gameMode;
    private static final String quickHelpText[] = {
        "Swap cards", "to make the best", "poker hands", "vertically", "AND", "horizontally!", "", "You have 1'30\"!", "", "Get ready!"
    };
    private static final String threeRoundHelpText[] = {
        "Score as many", "points as possible", "in 3 rounds", "of 1'30\" each!"
    };
    private static final String survivalHelpText[] = {
        "Survive as many", "increasingly difficult", "rounds as possible!"
    };
    private static final String zenHelpText[] = {
        "Take your time", "to discover", "the rules of", "Poker Swap!", "", "No time limit,", "no set goal,", "no pressure..."
    };
    private static final String zenHelpTextShort[] = {
        "Swap cards", "to make the best", "poker hands", "vertically", "AND", "horizontally!", "", "Score as many", "points as possible!"
    };
    private static final String howToPlayText[] = {
        "Swap cards", "to make the best", "poker hands", "vertically", "AND", "horizontally!", "", "Score as many", "points as possible", "before the game ends!"
    };
    private static final String swapHelpText[] = {
        "To swap 2 cards,", "choose the 1st one", "with the cursor", "and press SELECT.", "Move the cursor", "to the 2nd card", "and press SELECT."
    };
    private static final String lockedHintText[] = {
        "This card", "can not", "be moved!"
    };
    private static final String hiddenHintText[] = {
        "This card stays", "face-down.", "Can you guess", "its rank", "or color?"
    };
    private static final String stoneHintText[] = {
        "This just gets", "in your way!", "But you can", "move it around", "to make room", "for other cards!"
    };
    private static final String multiplierHintText[] = {
        "Use this card", "to double", "a hand score!"
    };
    private static final String extraTimeHintText[] = {
        "Score points", "with this card", "and earn", "extra time!"
    };
    private String gameOverText[];
    private int quickScores[];
    private String quickLabels[];
    private int zenScores[];
    private String zenLabels[];
    private int threeRoundScores[];
    private String threeRoundLabels[];
    private int survivalScores[];
    private String survivalLabels[];
    private String bestRoundText[];
    /**
     * Page counter shared by the help, hi-score and about sequences.
     */
    private int scorePage;
    private static final String aboutText[] = {
        "Version 1.00", "", "Created by", "Coral Reef Studio", "(c) 2009", "", "For more information", "visit", "www.coralreefstudio.example"
    };
    private static final String creditsText[] = {
        "PEARL LAGOON", "", "Another cool game", "from", "Coral Reef Studio!"
    };
    private SaveStore store;

}
