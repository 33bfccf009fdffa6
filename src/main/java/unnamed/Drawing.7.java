package unnamed;

import app.Settings;
import app.tables.ExtendedCodeTable;
import javax.microedition.lcdui.Graphics;

/**
 * All state is static. updateState advances focusIndex once per call, and startLevel must run
 * first to build the level, markers and waypoints.
 */
public final class Drawing
implements ExtendedCodeTable {

    private static boolean running;
    private static ImageSheet frameImage;
    private static int delayCounter;
    private static byte[][] resourceData;
    private static boolean paused;
    private static boolean loading;
    private static Sprite arrowSprite;
    private static long cipherKey;
    private static byte itemFlag;
    private static byte bestCoins;
    private static byte bestGems;
    private static byte lastOption;
    private static boolean animating;
    private static int bulletY;
    private static int enemyCount;
    public static TileWorld currentLevel;
    public static GameObject player;
    public static GameObject bulletBitmap;
    public static int fadeMax;
    public static int startX;
    public static int startY;
    public static int screenY;
    public static int cameraX;
    public static boolean dirty;
    private static boolean hasSave;
    private static int savedState;
    private static int focusIndex;
    private static int kind;
    public static GameObject background;
    private static GameObject[] bitmapArray;
    private static Sprite ballSprite;
    private static int fontId;
    private static int groundY;
    private static int labelY;
    private static int labelLimit;
    private static int leftX;
    private static int comboCount;
    private static int baseX;
    private static int baseY;
    private static int loadTotal;
    private static int fadeLevel;
    private static boolean hasExtra;

    private static void startLevel(int n) {
        // Cleared first, so the check below passes only if the bullet was set again during
        // loading, never with one left from an earlier level.
        Drawing.bulletBitmap = null;
        // Progress runs 0, 5, 10, and the call with 100 is clamped to 100. That last call does not
        // repaint, because updateLoading repaints only below the total.
        startLoading(100);
        (Drawing.currentLevel = new TileWorld()).loadLevel(n);
        if (Drawing.bulletBitmap != null) {
            Drawing.bulletBitmap.setOrigin(Drawing.screenY, Drawing.cameraX);
            Drawing.bulletBitmap.setTarget(Drawing.screenY, Drawing.cameraX);
            Drawing.bulletBitmap.setPosition(Drawing.startX, Drawing.startY);
            Drawing.bulletBitmap.visible = true;
        }
        updateLoading(5);
        {
            try {
                (Drawing.ballSprite = new Sprite(bulletBitmap.sprite)).setSequence(16, 0);
                ballSprite.setVisible(false);
            }
            catch (Exception ex) {}
        }
        updateLoading(5);
        Drawing.fontId = 0;
        // Three markers sit at the background sprite's points 0 to 2, so pointsX and pointsY need
        // at least three entries.
        Drawing.bitmapArray = new GameObject[3];
        for (int i = 0; i < 3; i++) {
            Drawing.bitmapArray[i] = new GameObject();
            Drawing.bitmapArray[i].setKind(124);
            Drawing.bitmapArray[i].setPosition(background.getX() + Drawing.background.sprite.pointsX[i], background.getY() + background.sprite.pointsY[i]);
        }
        Drawing.groundY = background.getY();
        // For a level 240 px high, labelY is 190 and labelLimit is 180.
        Drawing.labelLimit = (Drawing.labelY = currentLevel.getPixelHeight() - 50) - 10;
        Drawing.leftX = 45;
        // leftX and comboCount leave 45 px at each side. A level 400 px wide gives 355.
        Drawing.comboCount = currentLevel.getPixelWidth() - 45;
        Drawing.baseX = Drawing.background.getX();
        Drawing.baseY = bitmapArray[0].getY();
        updateLoading(100);
        if (Drawing.bulletBitmap != null) {
            Drawing.bulletBitmap.active = true;
        }
        // Facing 0 puts the player two thirds across the screen, otherwise one third. Vertically
        // the player is always two thirds down. With a width of 240, facing 0 gives camera x =
        // player x - 160.
        if (player.getFacing() == 0) {
            setCamera(player.getX() - 2 * Screen.width / 3, player.getY() - 2 * Screen.height / 3);
        }
        else {
            setCamera(player.getX() - Screen.width / 3, player.getY() - 2 * Screen.height / 3);
        }
        setHudVisible(true);
        // State -1 runs one tick before state 0.
        focusIndex = -1;
    }

    private static void updateState(final int n, final int n2) {
        switch (focusIndex) {
            // Counts delayCounter down past 0, then hands over through setIndexes according to
            // checkTimeout(cipherKey).
            case -4:
                playStep(n, n2);
                updateCamera();
                moveCamera(0, 0, false);
                if (Drawing.delayCounter >= 0) {
                    --Drawing.delayCounter;
                }
                if (Drawing.delayCounter < 0) {
                    if (checkTimeout(cipherKey)) {
                        setIndexes(7, -1);
                        break;
                    }
                    setIndexes(15, -1);
                }
                break;
            case -3:
                playStep(n, n2);
                updateCamera();
                moveCamera(0, 0, false);
                tick(n);
                setIndexes(16, -3);
                break;
            // Counts delayCounter down, then hides the HUD and moves to -3.
            case -2:
                playStep(n, n2);
                updateCamera();
                moveCamera(0, 0, false);
                if (Drawing.delayCounter >= 0) {
                    --Drawing.delayCounter;
                }
                if (Drawing.delayCounter < 0) {
                    Drawing.focusIndex = -3;
                    setHudVisible(false);
                }
                break;
            case -1:
                tick(n);
                Drawing.focusIndex = 0;
                break;
            case 0:
                playStep(n, n2);
                if (bulletBitmap.isIdle()) {
                    delayCounter = 6;
                    player.setAnimation(5, true);
                    bulletBitmap.setState(0);
                    Drawing.focusIndex = 1;
                }
                break;
            // Sends the bullet to (leftX, labelY), which state 3 matches in its second check. If
            // openEntry(2, 1) is false, the entry step is skipped.
            case 1:
                playStep(n, n2);
                if (player.getState() != 5) {
                    bulletBitmap.setState(1);
                    Drawing.screenY = Drawing.leftX;
                    Drawing.cameraX = Drawing.labelY;
                    bulletBitmap.setTarget(Drawing.screenY, Drawing.cameraX);
                    if (!openEntry(2, 1)) {
                        Drawing.focusIndex = 3;
                        break;
                    }
                    Drawing.focusIndex = 2;
                }
                break;
            case 2:
                if (handleKey(n2) && !advanceEntry(2)) {
                    Drawing.focusIndex = 3;
                }
                break;
            case 3:
                updatePhysics(n, n2);
                // The legs run (leftX, groundY) to (leftX, labelY) to (comboCount, labelY) to
                // (comboCount, groundY) to (baseX, baseY), then state 4. The checks run in order,
                // so if two waypoints coincide the earlier one wins. A position matching none is
                // re-sent to the same target.
                if (bulletBitmap.isIdle()) {
                    // pick the next waypoint once the current one is reached
                    if (Drawing.screenY == Drawing.leftX && Drawing.cameraX == Drawing.groundY) {
                        Drawing.screenY = Drawing.leftX;
                        Drawing.cameraX = Drawing.labelY;
                        bulletBitmap.frame = 0;
                    }
                    else if (Drawing.screenY == Drawing.leftX && Drawing.cameraX == Drawing.labelY) {
                        Drawing.screenY = Drawing.comboCount;
                        Drawing.cameraX = Drawing.labelY;
                        bulletBitmap.frame = 0;
                    }
                    else if (Drawing.screenY == Drawing.comboCount && Drawing.cameraX == Drawing.labelY) {
                        Drawing.screenY = Drawing.comboCount;
                        Drawing.cameraX = Drawing.groundY;
                        bulletBitmap.frame = 1;
                    }
                    else if (Drawing.screenY == Drawing.comboCount && Drawing.cameraX == Drawing.groundY) {
                        Drawing.screenY = Drawing.baseX;
                        Drawing.cameraX = Drawing.baseY;
                        bulletBitmap.frame = 1;
                    }
                    else if (Drawing.screenY == Drawing.baseX && Drawing.cameraX == Drawing.baseY) {
                        bulletBitmap.frame = 1;
                        bulletBitmap.setState(0);
                        Drawing.focusIndex = 4;
                        // Leaving here skips the re-target below and also this frame's launch and
                        // collision checks.
                        break;
                    }
                    bulletBitmap.setTarget(Drawing.screenY, Drawing.cameraX);
                    bulletBitmap.setState(1);
                }
                checkLaunch();
                // checkLaunch may already have moved focusIndex to 7 or 9 this frame. Collisions
                // are tested only while it is still within 3 to 6.
                if (Drawing.focusIndex >= 3 && Drawing.focusIndex <= 6 && checkCollisions()) {
                    Drawing.focusIndex = 8;
                }
                break;
            case 4:
                updatePhysics(n, n2);
                if (bulletBitmap.getState() != 0) {
                    bulletBitmap.visible = true;
                    Drawing.screenY = Drawing.leftX;
                    Drawing.cameraX = Drawing.labelLimit;
                    bulletBitmap.frame = 1;
                    bulletBitmap.setTarget(Drawing.screenY, Drawing.cameraX);
                    bulletBitmap.setState(5);
                    Drawing.focusIndex = 5;
                }
                checkLaunch();
                if (Drawing.focusIndex >= 3 && Drawing.focusIndex <= 6 && checkCollisions()) {
                    Drawing.focusIndex = 8;
                }
                break;
            // Second circuit: (leftX, labelLimit) to (comboCount, labelLimit) to (baseX, baseY),
            // then state 6.
            case 5:
                updatePhysics(n, n2);
                if (bulletBitmap.isIdle()) {
                    if (Drawing.screenY == Drawing.leftX && Drawing.cameraX == Drawing.labelLimit) {
                        Drawing.screenY = Drawing.comboCount;
                        Drawing.cameraX = Drawing.labelLimit;
                        bulletBitmap.frame = 0;
                    }
                    else if (Drawing.screenY == Drawing.comboCount && Drawing.cameraX == Drawing.labelLimit) {
                        Drawing.screenY = Drawing.baseX;
                        Drawing.cameraX = Drawing.baseY;
                        bulletBitmap.frame = 1;
                    }
                    else if (Drawing.screenY == Drawing.baseX && Drawing.cameraX == Drawing.baseY) {
                        bulletBitmap.frame = 1;
                        bulletBitmap.setState(0);
                        Drawing.focusIndex = 6;
                        break;
                    }
                    bulletBitmap.setTarget(Drawing.screenY, Drawing.cameraX);
                    bulletBitmap.setState(5);
                }
                checkLaunch();
                if (Drawing.focusIndex >= 3 && Drawing.focusIndex <= 6 && checkCollisions()) {
                    Drawing.focusIndex = 8;
                }
                break;
            // Restarts the first circuit from (leftX, groundY), which state 3 matches in its first
            // check.
            case 6:
                updatePhysics(n, n2);
                if (bulletBitmap.getState() != 0) {
                    Drawing.screenY = Drawing.leftX;
                    Drawing.cameraX = Drawing.groundY;
                    bulletBitmap.frame = 1;
                    bulletBitmap.setTarget(Drawing.screenY, Drawing.cameraX);
                    bulletBitmap.setState(1);
                    Drawing.focusIndex = 3;
                }
                checkLaunch();
                if (Drawing.focusIndex >= 3 && Drawing.focusIndex <= 6 && checkCollisions()) {
                    Drawing.focusIndex = 8;
                }
                break;
            // After a marker is taken the bullet returns hidden to the base. It is shown again
            // when state 4 moves on.
            case 7:
                updatePhysics(n, n2);
                if (bulletBitmap.isIdle()) {
                    bulletBitmap.frame = 1;
                    bulletBitmap.setState(0);
                    Drawing.focusIndex = 4;
                }
                break;
            // Entered from checkCollisions with savedState set. The bullet stays in state 2 until
            // it recovers.
            case 8:
                updatePhysics(n, n2);
                if (bulletBitmap.getState() != 2) {
                    Drawing.focusIndex = savedState;
                }
                checkLaunch();
                break;
            // The ball drops 20 px a frame while the bullet rises 20, until the ball reaches the
            // bullet's y.
            case 9:
                playStep(n, n2);
                Drawing.background.applyInput(n2, n);
                for (int i = 0; i < 3; i++) {
                    Drawing.bitmapArray[i].applyInput(n2, n);
                }
                updateCamera();
                moveCamera(0, 0, false);
                if (bulletBitmap.getState() != 0) {
                    bulletBitmap.setState(0);
                }
                bulletBitmap.moveBy(0, -20, false);
                ballSprite.setPosition(ballSprite.x, ballSprite.y + 20);
                if (ballSprite.y >= bulletBitmap.getY()) {
                    ballSprite.setVisible(false);
                    bulletBitmap.setState(6);
                    bulletBitmap.setSpeed(0);
                    bulletBitmap.setTimer(20);
                    Drawing.focusIndex = 10;
                }
                break;
            case 10:
                playStep(n, n2);
                Drawing.background.applyInput(n2, n);
                for (int i = 0; i < 3; i++) {
                    Drawing.bitmapArray[i].applyInput(n2, n);
                }
                updateCamera();
                moveCamera(0, 0, false);
                // Only bit 0x2 of the move result ends this state.
                if ((currentLevel.moveObject(bulletBitmap) & 0x2) != 0x0) {
                    bulletBitmap.setState(7);
                    bulletBitmap.setSpeed(0);
                    bulletBitmap.setTimer(0);
                    Drawing.focusIndex = 11;
                }
                break;
            case 11:
                playStep(n, n2);
                Drawing.background.applyInput(n2, n);
                for (int i = 0; i < 3; i++) {
                    Drawing.bitmapArray[i].applyInput(n2, n);
                }
                updateCamera();
                moveCamera(0, 0, false);
                if (bulletBitmap.sprite.animationEnded) {
                    bulletBitmap.setState(8);
                    Drawing.focusIndex = 12;
                }
                break;
            case 12: {
                // Key input (n2) reaches the player only while it is in state 2. Otherwise 0 is
                // passed in its place.
                if (player.getState() == 2) {
                    player.applyInput(n2, n);
                }
                else {
                    player.applyInput(0, n);
                }
                bulletBitmap.applyInput(n2, n);
                final int moveObject = currentLevel.moveObject(player);
                // The move is rolled back and replayed only when the player is blocked and bit 0x2
                // was not reported.
                if (player.isBlocked() && (moveObject & 0x2) == 0x0) {
                    player.undoMove();
                    currentLevel.moveObject(player);
                    currentLevel.resolveCollisions(player);
                }
                updateCamera();
                moveCamera(0, 0, false);
                if (player.getState() != 2) {
                    player.setAnimation(20, true);
                    Drawing.focusIndex = 13;
                    Sound.playSound(7, 1);
                }
                break;
            }
            case 13:
                playStep(n, n2);
                updateCamera();
                moveCamera(0, 0, false);
                if (player.sprite.animationEnded) {
                    mixKey((byte) 1, 0);
                    Drawing.focusIndex = 14;
                }
                break;
            case 14:
                player.applyInput(0, n);
                bulletBitmap.applyInput(n2, n);
                tick(n);
                bulletBitmap.setAnimation(8, true);
                // Face the bullet: facing 0 when it is to the right, 1 when it is to the left or
                // at the same x.
                if (bulletBitmap.getX() > player.getX()) {
                    player.setFacing(0);
                }
                else {
                    player.setFacing(1);
                }
                player.setAnimation(19, true);
                mixKey((byte) 0, 0);
                Drawing.focusIndex = 15;
                break;
            case 15:
                player.applyInput(0, n);
                bulletBitmap.applyInput(n2, n);
                tick(n);
                if (!openEntry(4, 1)) {
                    mixKey((byte) 1, 0);
                    Drawing.focusIndex = 17;
                    break;
                }
                Drawing.focusIndex = 16;
                break;
            case 16:
                if (handleKey(n2) && !advanceEntry(4)) {
                    mixKey((byte) 1, 0);
                    Drawing.focusIndex = 17;
                }
                break;
            case 17:
                player.applyInput(0, n);
                bulletBitmap.applyInput(n2, n);
                tick(n);
                advanceLevel();
                break;
            default:
                break;
        }
        // This runs after every state and keeps the player's hitbox (x plus offset, width) inside
        // the level. A box starting at -3 is moved by +3. With a level 400 wide and a right edge
        // at 405, it is moved by -5.
        if (player.getX() + player.getOffsetX() < 0) {
            player.moveBy(0 - (player.getX() + player.getOffsetX()), 0, true);
        }
        if (player.getX() + player.getOffsetX() + player.getWidth() > currentLevel.getPixelWidth()) {
            player.moveBy(currentLevel.getPixelWidth() - (player.getX() + player.getOffsetX() + player.getWidth()), 0, true);
        }
    }

    /**
     * The camera moves by the player's displacement over this step, so the position is captured
     * before any update.
     */
    private static void updatePhysics(final int n, final int n2) {
        final int n3 = player.getX();
        final int n4 = player.getY();
        currentLevel.update(n2, n, bulletY, enemyCount);
        background.applyInput(n2, n);
        for (int i = 0; i < 3; ++i) {
            bitmapArray[i].applyInput(n2, n);
        }
        player.applyInput(n2, n);
        bulletBitmap.applyInput(n2, n);
        final int moveObject = currentLevel.moveObject(player);
        final int resolveCollisions = currentLevel.resolveCollisions(player);
        // Undo only when neither moveObject nor resolveCollisions reported bit 0x2.
        if (player.isBlocked() && (moveObject & 0x2) == 0x0 && (resolveCollisions & 0x2) == 0x0) {
            player.undoMove();
            currentLevel.moveObject(player);
            currentLevel.resolveCollisions(player);
        }
        updateCamera();
        moveCamera(player.getX() - n3, player.getY() - n4, false);
    }

    private static void checkLaunch() {
        if (bulletBitmap == null) {
            return;
        }
        // fontId counts taken markers and keeps the bitmapArray index within 0 to 2. Once it
        // reaches 3, this never fires again.
        if (player.sprite.collidesWith(Drawing.background.sprite) && player.overlaps(Drawing.background) && fontId < 3) {
            Drawing.bitmapArray[fontId].setState(1);
            // After the first and second markers the bullet goes back hidden to the base (state
            // 7). The third drops the ball from y 0 above the bullet and enters state 9.
            if (++fontId < 3) {
                bulletBitmap.visible = false;
                Drawing.screenY = Drawing.baseX;
                Drawing.cameraX = Drawing.baseY;
                bulletBitmap.setTarget(Drawing.screenY, Drawing.cameraX);
                bulletBitmap.setState(5);
                Drawing.focusIndex = 7;
                return;
            }
            ballSprite.setPosition(bulletBitmap.getX(), 0);
            ballSprite.setVisible(true);
            bulletBitmap.setState(0);
            Drawing.focusIndex = 9;
            Sound.play(16);
        }
    }

    private static boolean checkCollisions() {
        boolean b = false;
        final int n = player.getX() + player.getOffsetX();
        final int n2 = player.getY() + player.getOffsetY();
        final int width = player.getWidth();
        final int n3 = n2 + player.getHeight() / 2;
        final int n4 = bulletBitmap.getX() + bulletBitmap.getOffsetX();
        final int n5 = bulletBitmap.getY() + bulletBitmap.getOffsetY();
        if (player.overlapsWith(bulletBitmap) && bulletBitmap.sprite.collidesWith(player.sprite)) {
            // n3 is the player's vertical midpoint. Y grows downward, so this holds when that
            // midpoint, raised by the foot offset, is at or above the top of the bullet's box. Any
            // other contact calls updateFall instead.
            if (n3 - player.getFootOffset() <= n5) {
                if (bulletBitmap.getKind() == 67) {
                    // Kind 67 loses 8 per hit and every other kind loses 26. Starting from 100,
                    // kind 67 reaches 0 on the 13th hit and the others on the 4th.
                    Drawing.fadeMax -= 8;
                }
                else {
                    Drawing.fadeMax -= 26;
                }
                player.setState(2);
                if (Drawing.fadeMax <= 0) {
                    if (Drawing.kind == 2) {
                        bulletBitmap.setTarget(bulletBitmap.getX(), bulletBitmap.floorY);
                        bulletBitmap.setState(11);
                    }
                    else if (Drawing.kind == 3) {
                        bulletBitmap.setState(10);
                    }
                    else {
                        bulletBitmap.setState(2);
                    }
                }
                else {
                    bulletBitmap.setState(2);
                }
                // State 8 returns to this saved state once the bullet leaves state 2.
                savedState = focusIndex;
                b = true;
            }
            else {
                updateFall();
            }
        }
        // Each child sprite touching the player calls updateFall, so it can run several times in
        // one frame.
        if (bulletBitmap.children != null) {
            Sprite sprite;
            for (int i = 0; i < bulletBitmap.children.size(); ++i) {
                if ((sprite = (Sprite) bulletBitmap.children.elementAt(i)) != null && sprite.collidesWith(player.sprite)) {
                    updateFall();
                }
            }
        }
        if (bulletBitmap.getKind() == 67) {
            // This is the gap between the bullet's left edge and the player's right edge, passed
            // through Util.calc.sign. The push below runs only when the result is negative and the
            // player's midpoint is below the bullet's top.
            final int sign = Util.calc.sign(n4 - (n + width));
            if (n3 > n5 && sign < 0) {
                if (n + width - player.getSideOffset() > n4 && sign <= -Settings.bits16A) {
                    player.slideBy(-Settings.bits16A + Util.calc.clamp(sign, Util.calc.sign(3)), 0, true);
                }
                else {
                    player.slideBy(sign, 0, false);
                }
            }
            if (bulletBitmap.contacts != null) {
                GameObject gameObject;
                for (int j = 0; j < bulletBitmap.contacts.size(); ++j) {
                    if ((gameObject = (GameObject) bulletBitmap.contacts.elementAt(j)) != null && player.overlapsWith(gameObject) && gameObject.checkCollision(player, false)) {
                        final int n6 = gameObject.getY() + gameObject.getOffsetY();
                        if (n3 - player.getFootOffset() <= n6) {
                            player.setState(2);
                        }
                        else {
                            updateFall();
                        }
                        // Any contact that touched the player is set to state 2, whichever branch
                        // ran above.
                        gameObject.setState(2);
                    }
                }
            }
        }
        else if (bulletBitmap.contacts != null) {
            GameObject gameObject2;
            for (int k = 0; k < bulletBitmap.contacts.size(); ++k) {
                if ((gameObject2 = (GameObject) bulletBitmap.contacts.elementAt(k)) != null && gameObject2.checkCollision(player, false)) {
                    updateFall();
                }
            }
        }
        // True only for a hit from above on the bullet itself. Contacts and children never set it.
        return b;
    }

    /**
     * Draws the dimmed backing first, then the border from frameImage: 4x4 corners from source x 0
     * and 33, with edges tiled from the 29 px strip between them.
     */
    public static final void drawPanel(final Graphics graphics, final int n, final int n2, final int n3, final int n4) {
        drawDimmedRect(graphics, n - 1, n2 - 1, n3 - 2, n4 + 2, 35);
        int n5 = n;
        int n6 = n2;
        // Anchor 20 is TOP|LEFT, 36 is BOTTOM|LEFT and 24 is TOP|RIGHT, so the bottom row ends at
        // n2 + n4 and the right column at n + n3.
        frameImage.drawRegion(graphics, 0, 0, 4, 4, n5, n2, 20);
        frameImage.drawRegion(graphics, 0, 12, 4, 4, n5, n2 + n4, 36);
        n5 += 4;
        n6 += 4;
        // The last chunk is clamped so n5 ends exactly at n + n3 - 4, where the right corners go.
        // A width of 70 fills 62 px as 29 + 29 + 4.
        while (n5 < n + n3 - 4) {
            final int n7 = (n + n3 - 4 - n5 < 29) ? (n + n3 - 4 - n5) : 29;
            frameImage.drawRegion(graphics, 4, 0, n7, 4, n5, n2, 20);
            frameImage.drawRegion(graphics, 4, 12, n7, 4, n5, n2 + n4, 36);
            n5 += n7;
        }
        frameImage.drawRegion(graphics, 33, 0, 4, 4, n5, n2, 20);
        frameImage.drawRegion(graphics, 33, 12, 4, 4, n5, n2 + n4, 36);
        // Side edges come from source rows 4 to 12 in chunks of at most 8 px. A height of 30 fills
        // 22 px as 8 + 8 + 6.
        while (n6 < n2 + n4 - 4) {
            final int n8 = (n2 + n4 - 4 - n6 < 8) ? (n2 + n4 - 4 - n6) : 8;
            frameImage.drawRegion(graphics, 0, 4, 4, n8, n, n6, 20);
            frameImage.drawRegion(graphics, 33, 4, 4, n8, n + n3, n6, 24);
            n6 += n8;
        }
    }

    private static void drawDimmedRect(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final int n5) {
        final int n6 = 100;
        int n7;
        // n5 is a percentage. Values at or below 0, and at or above 100, are pinned to the end
        // values instead of being blended.
        if (n5 <= 0) {
            n7 = 255;
        }
        else if (n5 >= n6) {
            n7 = 0;
        }
        else {
            final int n8 = 0;
            final int n9 = 255;
            final int n10 = n9 >> 16 & 0xFF;
            final int n11 = n9 >> 8 & 0xFF;
            final int n12 = n9 & 0xFF;
            final int n13 = n8 >> 16 & 0xFF;
            final int n14 = n8 >> 8 & 0xFF;
            final int n15 = n8 & 0xFF;
            // Only the low byte of the 255 start value is non-zero, so this reduces to 255 -
            // 255*n5/100. For 35 that gives 255 - 89 = 166. 0 gives 255 and 100 gives 0, so a
            // larger n5 gives a smaller value.
            n7 = (n13 - n10) * n5 / n6 + n10 << 16 | (n14 - n11) * n5 / n6 + n11 << 8 | (n15 - n12) * n5 / n6 + n12;
        }
        // the blended value is used as the alpha channel
        drawFrameRect(graphics, n7 << 24, n, n2, n3, n4);
    }

    public static void pause() {
        paused = true;
    }

    private static void startLoading(final int loadTotal) {
        Drawing.loadTotal = loadTotal;
        Drawing.fadeLevel = 0;
        Drawing.loading = true;
    }

    private static final void advanceLoading(final int n) {
        // loading clears only on a call made after fadeLevel already equals loadTotal, so it stays
        // true through the call that reaches the total.
        if (Drawing.fadeLevel == Drawing.loadTotal) {
            Drawing.loading = false;
        }
        Drawing.fadeLevel += n;
        if (Drawing.fadeLevel >= Drawing.loadTotal) {
            Drawing.fadeLevel = Drawing.loadTotal;
        }
    }

    public static final void updateLoading(final int n) {
        advanceLoading(n);
        if (Drawing.fadeLevel < Drawing.loadTotal) {
            GameMIDlet.screen.repaintScreen();
        }
    }

    /**
     * Returns null when no table is loaded. Otherwise n must be a valid index.
     */
    private static byte[] getResource(final int n) {
        if (resourceData != null) {
            return resourceData[n];
        }
        return null;
    }

    /**
     * Rows must be sorted ascending by column 0. Returns the highest index i of at least 1 whose
     * start is at most n, else 0 without testing row 0. An empty array also gives 0. Starts {0,
     * 10, 25} with n = 12 give 1.
     */
    private static int findFrame(final int n, final int[][] array) {
        for (int i = array.length - 1; i > 0; --i) {
            if (array[i][0] <= n) {
                return i;
            }
        }
        return 0;
    }

    private static boolean isSpecialChar(final char c) {
        return c == '#' || c == '`' || c == '}' || c == '&' || c == '{' || c == '^' || c == '~' || c == '|';
    }

    private static void drawString(final int n, final int n2, final byte[] array, final int n3, final boolean b) {
        wrapText(n, n2, array, 1, 1, 1, b);
    }
}
