/*
 * Holds the level catalogue and runs one loaded level. Static tables map each of 16 levels to
 * dialog scripts, a map file, a tile-sheet resource, a background style and an optional parallax
 * sprite. loadLevel reads the map file into a tile grid, per-tile collision flags, object
 * templates, placed objects and trigger links, and hands some special objects to Drawing fields.
 * Each frame, updateObjects picks what lies within a screen of the view and updates it, drawLevel
 * paints background, parallax, boss overlay and tiles, and paintSprites draws sprites and objects
 * on top. resolveMovement and moveObject settle movement against the tile grid, resolveCollisions
 * settles contacts between objects, and the update, paint, draw and collision methods return at
 * once while Drawing.levelIndex is -1.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.Settings;
import app.tables.ExtendedCodeTable;

/**
 * An instance holds the level currently loaded. The level tables and their lookup helpers are
 * static and can be used without an instance.
 */
public final class TileWorld implements ExtendedCodeTable {

    /**
     * Rows are picked by a level's TYPE_BCK value (0, 1 or 2). drawLevel splits the screen into as
     * many equal horizontal bands as the row has colors, so row 0 gives five bands and row 2 a
     * single full-screen color.
     */
    private static int[][] bandColors = {{0x46BBC8, 0x35A6B8, 0x2391A7, 0x127C96, 0x006685}, {0x353550, 0x2B455D, 0x305074, 0x305F85}, {0x6460A1}};

    /**
     * Returns the levelDialogs entry named by one of a level's dialog slots, or null for an
     * out-of-range level, a type outside 0..4, or an empty slot. Type 3 passes the range check but
     * has no case, so it always yields null; type 4 reads the TYPE_DIALOG_BOSS_END slot.
     */
    public static final int[][] getLevelDialog(int levelId, int type) {
        if (levelId < 0 || levelId >= levelCount) {
            return null;
        }
        if (type < 0 || type > 4) {
            return null;
        }

        String s = null;

        // Each case reads one dialog slot of the row. For example, level 3 with type 2 reads slot
        // "2" and returns levelDialogs[2], and level 4 with type 0 reads "4" and returns
        // levelDialogs[4].
        switch (type) {
            case 0:
                s = levelConfigs[levelId][TYPE_DIALOG_LEVEL_START];
                break;
            case 1:
                s = levelConfigs[levelId][TYPE_DIALOG_PLAY_START];
                break;
            case 2:
                s = levelConfigs[levelId][TYPE_DIALOG_BOSS_START];
                break;
            case 4:
                s = levelConfigs[levelId][TYPE_DIALOG_BOSS_END];
                break;
        }

        // Only non-null slots are parsed, and the parsed number indexes levelDialogs directly, so
        // every slot value must stay below levelDialogs.length (16).
        return s == null ? null : levelDialogs[Integer.parseInt(s)];
    }

    /**
     * Level dialogs. Each is a list of lines {face sprite id or -1, text id, face side}.
     */
    private static final int[][][] levelDialogs = {
        // 00          
        {{-1, 0x49, -1}},
        // 01
        {{0x270000, 0x4a, 0}, {0x1000D, 0x4b, 1}, {0x270000, 0x4c, 0}, {0x1000E, 0x4d, 1}, {0x270000, 0x4e, 0}},
        // 02
        {{0x1000C, 0x69, 1}},
        // 03
        {{0x1000E, 0x4f, 1}},
        // 04
        {{0x1000D, 0x50, 1}},
        // 05
        {{0x280000, 0x51, 0}, {0x1000D, 0x52, 1}, {0x280000, 0x53, 0}},
        // 06
        {{0x1000C, 0x6A, 1}},
        // 07     
        {{0x1000D, 0x54, 1}},
        // 08    
        {{0x290000, 0x55, 0}},
        // 09    
        {{}},
        // 0A
        {{0x1000C, 0x6B, 1}},
        // 0B
        {{0x1000E, 0x56, 1}, {0x290000, 0x57, 0}, {0x1000E, 0x58, 1}, {0x2A0000, 0x59, 1}},
        // 0C
        {{0x2A0001, 0x5A, 0}},
        // 0D
        {{0x2A0000, 0x5B, 1}, {0x1000D, 0x5C, 1}, {0x1000C, 0x5D, 1}},
        // 0E
        {{0x1000C, 0x6C, 1}},
        // 0F
        {{0x2A0002, 0x5E, 0}}
    };

    /**
     * Compares the TYPE_ID column with TYPE_BOSS (6). In the table only rows 3, 7, 11 and 15 hold
     * "6", so only those are boss levels. A row whose TYPE_ID were null would make parseInt throw.
     */
    public static final boolean isBossLevel(int levelId) {
        if (levelId < 0 || levelId >= levelCount) {
            return false;
        }
        if (levelConfigs[levelId] == null) {
            return false;
        }

        return Integer.parseInt(levelConfigs[levelId][TYPE_ID]) == TYPE_BOSS;
    }

    /**
     * Returns the TYPE_GROUP column, or -1 for an out-of-range level or missing row. drawLevel
     * uses the result as an index into the Settings tables, so -1 must not reach it while
     * bossLevel is true.
     */
    public static final int getLevelGroup(int levelId) {
        if (levelId < 0 || levelId >= levelCount) {
            return -1;
        }
        if (levelConfigs[levelId] == null) {
            return -1;
        }

        return Integer.parseInt(levelConfigs[levelId][TYPE_GROUP]);
    }

    /**
     * Returns the raw TYPE_ID value (0 to 4, or 6 for a boss row in this table), or -1 for an
     * out-of-range or missing row.
     */
    public static final int getLevelType(int levelId) {
        if (levelId < 0 || levelId >= levelCount) {
            return -1;
        }
        if (levelConfigs[levelId] == null) {
            return -1;
        }

        return Integer.parseInt(levelConfigs[levelId][TYPE_ID]);
    }

    /**
     * Reads the TYPE_NAME column, whose values in this table (52 to 71) are not row indices;
     * out-of-range input gives -1.
     */
    public static final int getLevelNameId(int levelId) {
        if (levelId < 0 || levelId >= levelCount) {
            return -1;
        }
        if (levelConfigs[levelId] == null) {
            return -1;
        }

        return Integer.parseInt(levelConfigs[levelId][TYPE_NAME]);
    }

    // background band images
    private Image[] bandImages;

    /**
     * Built in loadLevel from the name in the TYPE_PARA column and scrolled in drawLevel in
     * proportion to viewX. It stays null for rows whose TYPE_PARA is null, which includes every
     * boss row.
     */
    private Sprite parallax;

    // tile sheet
    private Image tileSheet;
    /**
     * Width in pixels of tileSheet, which loadLevel reads before it derives tilesPerRow.
     */
    private int tileSheetWidth;
    /**
     * Number of 16 pixel tiles per sheet row. drawLevel splits a tile id into sheet row id /
     * tilesPerRow and sheet column id % tilesPerRow.
     */
    private int tilesPerRow;

    // overlay 
    private byte[] overlayMap;
    /**
     * overlayWidth and overlayHeight are read with DataInputStream.read, so each lies in 0..255
     * and overlayMap holds their product in bytes.
     */
    private int overlayWidth;
    private int overlayHeight;

    /**
     * Indexed by tile id. The first entries come from the level file and four built-in entries
     * follow them. resolveMovement reads only byte 0 of an entry as a bit set: 1 blocks upward, 2
     * downward, 4 leftward and 8 rightward movement.
     */
    private byte[][] tileFlags;
    /**
     * bottomFlags and sideFlags are the same array object as solidFlags. Their byte 0 is 1, so
     * they block only upward movement, and topFlags has byte 0 set to 0, so it blocks none.
     */
    private static final byte[] solidFlags = {1, 0, 0, 0};
    private static final byte[] topFlags = {0, 0, 0, 1};
    private static final byte[] bottomFlags = solidFlags;
    private static final byte[] sideFlags = solidFlags;

    /**
     * Row-major grid of mapColumns by mapRows cells, one signed byte per cell. A negative cell is
     * skipped both when drawing and in collision, so usable tile ids run from 0 to 127.
     */
    private byte[] tileMap;
    private int mapColumns;
    private int mapRows;
    private int mapPixelWidth;
    private int mapPixelHeight;

    // triggers
    private short[] triggerValues;
    /**
     * Screen height minus the map's pixel height, set at the end of loadLevel. It is positive only
     * when the map is shorter than the screen, and drawLevel uses it to size the boss overlay.
     */
    private int mapOffsetY = 0;


    /**
     * spriteTemplates and the arrays after it are parallel: all are sized to the template count
     * and indexed by the template byte of each placed object. The Sprite entries are taken from
     * the sprite bank built during loading.
     */
    private Sprite[] spriteTemplates;
    private byte[] spriteKinds;
    private byte[][] spriteData;
    private boolean[] spriteIsBackground;
    /**
     * spriteParams is passed to each new object through setParam. spriteAttrA and spriteAttrB are
     * filled during loading and cleared in reset.
     */
    private byte[] spriteParams;

    private int[] spriteAttrA;

    private int[] spriteAttrB;

    /**
     * Foreground objects kept in ascending priority order by loadLevel. Updates, painting and
     * collision tests walk it from front to back, so lower priorities paint first.
     */
    public Vector objects;

    /**
     * Background sprites kept in ascending order of bottom edge, so a sprite standing lower on
     * screen paints over the ones above it.
     */
    private Vector sprites; // background
    /**
     * bossLevel and levelTheme are set at the end of loadLevel and used only for the boss overlay
     * in drawLevel. levelTheme is the row's TYPE_GROUP value.
     */
    private boolean bossLevel = false;
    private int levelTheme = -1;

    /**
     * Column indices into each levelConfigs row. The dialog slots are 0 to 3, and every row must
     * have at least 11 entries so that TYPE_PARA (10) can be read.
     */
    static final int TYPE_DIALOG_LEVEL_START = 0;
    static final int TYPE_DIALOG_PLAY_START = 1;
    static final int TYPE_DIALOG_BOSS_START = 2;
    static final int TYPE_DIALOG_BOSS_END = 3;
    static final int TYPE_CAT = 8;
    /**
     * TYPE_BOSS is not a column: it is the TYPE_ID value that marks a boss level, and it equals
     * TYPE_GROUP only by value.
     */
    static final int TYPE_BOSS = 6;
    static final int TYPE_GROUP = 6;
    static final int TYPE_ID = 4;
    static final int TYPE_NAME = 5;
    static final int TYPE_MAP = 7;
    static final int TYPE_BCK = 9;
    static final int TYPE_PARA = 10;

    /**
     * Indexed by TYPE_BCK. Each name is loaded as a band image in loadLevel. Row 2 is null, so a
     * level with TYPE_BCK 2 gets only the plain color of bandColors[2].
     */
    private static String[][] backgroundImages = {
        // 00    
        {"/bkg01.png", "/bkg02.png", "/bkg03.png", "/bkg04.png"},
        // 01
        {"/bkg05.png", "/bkg06.png", "/bkg07.png"},
        // 02
        null
    };

    /**
     * Filled once in the static initializer below and never changed afterwards.
     */
    private static String[][] levelConfigs = null;
    public static int levelCount = 0;

    static {
        levelCount = 16;
        // Rows come in groups of four: three play levels and then a boss level with TYPE_ID "6"
        // and filled boss dialog slots. Each ternary compares two different string literals and is
        // false, so it yields its second value: row 0 gets dialog slots "0" and "1", TYPE_ID "0"
        // and background "0", and row 12 gets "12" and "13".
        levelConfigs = new String[levelCount][];

        // 00
        levelConfigs[0] = new String[]{
            "medium_extended".equals("small_reduced_even_more") ? "12" : "0",
            "medium_extended".equals("small_reduced_even_more") ? "13" : "1",
            null,
            null,
            "medium_extended".equals("small_reduced_even_more") ? "4" : "0",
            "52",
            "medium_extended".equals("small_reduced_even_more") ? "3" : "0",
            "/Levels_01_a.dat",
            "medium_extended".equals("small_reduced_even_more") ? "2424835" : "2424832",
            "medium_extended".equals("small_reduced_even_more") ? "1" : "0",
            "parallax"
        };
        // Like row 0 after its ternaries, this row uses group "0" and background "0", with the
        // parallax sprite. It has no dialogs.
        levelConfigs[1] = new String[]{
            null,
            null,
            null,
            null,
            "0",
            "53",
            "medium_extended".equals("small_reduced_even_more") ? "3" : "0",
            "/Levels_01_c.dat",
            "medium_extended".equals("small_reduced_even_more") ? "2424835" : "2424832",
            "medium_extended".equals("small_reduced_even_more") ? "1" : "0",
            "parallax"
        };
        levelConfigs[2] = new String[]{
            null,
            null,
            null,
            null,
            "1",
            "54",
            "medium_extended".equals("small_reduced_even_more") ? "3" : "0",
            "/Levels_01_b.dat",
            "medium_extended".equals("small_reduced_even_more") ? "2424835" : "2424832",
            "medium_extended".equals("small_reduced_even_more") ? "1" : "0",
            "parallax"
        };
        // Boss row for group 0. Its boss dialogs are levelDialogs 2 and 3, its background switches
        // to bandColors row 1 with the two images of backgroundImages[1], and it has no parallax
        // sprite.
        levelConfigs[3] = new String[]{
            null,
            null,
            "2",
            "3",
            "6",
            "57",
            "0",
            "/Levels_01_boss.dat",
            "2424832",
            "1",
            null
        };
        // 01
        levelConfigs[4] = new String[]{
            "4",
            "5",
            null,
            null,
            "3",
            "58",
            "1",
            "/Levels_02_b.dat",
            "2424833",
            "0",
            null
        };
        // Group 1 play rows use background "0" and have no parallax sprite. Only row 4 has
        // dialogs, for level start and play start.
        levelConfigs[5] = new String[]{
            null,
            null,
            null,
            null,
            "3",
            "59",
            "1",
            "/Levels_02_c.dat",
            "2424833",
            "0",
            null
        };
        levelConfigs[6] = new String[]{
            null,
            null,
            null,
            null,
            "2",
            "60",
            "1",
            "/Levels_02_a.dat",
            "2424833",
            "0",
            null
        };
        // Boss row for group 1, with boss dialogs 6 and 7.
        levelConfigs[7] = new String[]{
            null,
            null,
            "6",
            "7",
            "6",
            "61",
            "1",
            "/Levels_02_boss.dat",
            "2424833",
            "1",
            null
        };
        // 02
        levelConfigs[8] = new String[]{
            "8",
            null,
            null,
            null,
            "0",
            "62",
            "2",
            "/Levels_03_a.dat",
            "2424834",
            "0",
            "parallax"
        };
        // Group 2 play rows all name the parallax sprite. Only row 8 has a dialog, for level
        // start.
        levelConfigs[9] = new String[]{
            null,
            null,
            null,
            null,
            "1",
            "63",
            "2",
            "/Levels_03_c.dat",
            "2424834",
            "0",
            "parallax"
        };
        levelConfigs[10] = new String[]{
            null,
            null,
            null,
            null,
            "0",
            "64",
            "2",
            "/Levels_03_b.dat",
            "2424834",
            "0",
            "parallax"
        };
        // Boss row for group 2, with boss dialogs 10 and 11 and no parallax sprite.
        levelConfigs[11] = new String[]{
            null,
            null,
            "10",
            "11",
            "6",
            "65",
            "2",
            "/Levels_03_boss.dat",
            "2424834",
            "1",
            null
        };
        // 03
        levelConfigs[12] = new String[]{
            "medium_extended".toLowerCase().equals("small_reduced_even_more") ? null : "12",
            "medium_extended".toLowerCase().equals("small_reduced_even_more") ? null : "13",
            null,
            null,
            "4",
            "66",
            "3",
            "/Levels_04_a.dat",
            "2424835",
            "1",
            "parallax"
        };
        // Group 3 play rows use background "1" together with the parallax sprite.
        levelConfigs[13] = new String[]{
            null,
            null,
            null,
            null,
            "4",
            "67",
            "3",
            "/Levels_04_c.dat",
            "2424835",
            "1",
            "parallax"
        };
        levelConfigs[14] = new String[]{
            null,
            null,
            null,
            null,
            "4",
            "68",
            "3",
            "/Levels_04_b.dat",
            "2424835",
            "1",
            "parallax"
        };
        // Last boss row. Background "2" selects the single color of bandColors[2], and
        // backgroundImages[2] is null, so no band images are drawn.
        levelConfigs[15] = new String[]{
            null,
            null,
            "14",
            "15",
            "6",
            "71",
            "3",
            "/Levels_04_boss.dat",
            "2424835",
            "2",
            null
        };
    }
    
    
    
    /**
     * Starts with every level resource cleared, so drawing and update methods return early until
     * loadLevel sets Drawing.levelIndex.
     */
    public TileWorld() {
        reset();
    }

    
    
    /**
     * keys is ignored; objects are always updated with updateFreezable set to true, so freezable objects in
     * view are updated too.
     */
    public final void update(int keys, int elapsed, int viewX, int viewY) {
        updateObjects(elapsed, viewX, viewY, true);
    }

    /**
     * Sets the visibility of each background sprite and object from its distance to the view
     * origin, then updates what qualifies. Objects that fell below the map are removed along the
     * way.
     */
    public final void updateObjects(int elapsed, int viewX, int viewY, boolean updateFreezable) {
        if (Drawing.levelIndex == -1) {
            return;
        }

        Sprite s;
        GameObject o;

        // update background sprites
        if (sprites != null) {
            for (int i = 0; i < sprites.size(); i++) {
                s = (Sprite) sprites.elementAt(i);
                if (s != null) {

                    // Visibility is rebuilt on every call. A sprite counts as visible when its
                    // position is within one screen width and one screen height of the view
                    // origin; with Screen.width 240 and viewX 500, that means x from 260 to 740.
                    s.setVisible(false);
                    if (Math.abs(viewX - s.x) <= Screen.width) {
                        if (Math.abs(viewY - s.y) <= Screen.height) {
                            s.setVisible(true);
                        }
                    }

                    if (s.isVisible()) {
                        s.update(elapsed);
                    }
                }
            }
        }

        // update foreground objects
        if (objects != null) {
            for (int i = 0; i < objects.size(); i++) {
                o = (GameObject) objects.elementAt(i);
                if (o != null) {

                    o.setVisibility(false);
                    if (Math.abs(viewX - o.getX()) <= Screen.width) {
                        if (Math.abs(viewY - o.getY()) <= Screen.height) {
                            o.setVisibility(true);

                            // Objects of kinds 71 to 73 that come into view set
                            // Drawing.bulletBitmap to state 3, unless the level is finished.
                            if (o.getKind() == 71 ||
                                    o.getKind() == 72 ||
                                    o.getKind() == 73) {
                                if (Drawing.bulletBitmap != null) {
                                    if (!Drawing.isLevelFinished()) {
                                        Drawing.bulletBitmap.setState(3);

                                    }
                                }
                                // soundPlayed latches per object, so sound 6 plays only the first
                                // time each such object is in view before the level ends.
                                if (!o.soundPlayed && !Drawing.isLevelFinished()) {
                                    Sound.play(6);
                                    o.soundPlayed = true;
                                }
                            }
                        }
                    }
                    // Kinds 71 to 73, 116 and 117 are updated even while out of view. Every other
                    // object is updated only while visible.
                    if (o.isVisible() || o.getKind() == 71 ||
                            o.getKind() == 72 ||
                            o.getKind() == 73 ||
                            o.getKind() == 116 ||
                            o.getKind() == 117) {

                        // When updateFreezable is false, freezable objects are skipped even if visible.
                        if (updateFreezable || !o.isFreezable()) {
                            o.update(0, elapsed);
                        }
                    }

                    // Kinds 116 and 117 are forced visible after their update, so
                    // resolveCollisions, which skips invisible objects, still tests them.
                    if (o.getKind() == 116 ||
                            o.getKind() == 117) {
                        o.setVisibility(true);
                    }

                    // An object more than twice its box height below the map bottom is removed.
                    // The index is stepped back, so the element that moves into slot i is
                    // updated in this call too.
                    if (o.getY() - (2 * o.getBoxHeight()) > (mapRows << 4)) { // remove objects that fell below the map
                        objects.removeElementAt(i--);
                    }
                }
            }
        }
    }

    /**
     * Paints background sprites and then foreground objects, both with frozen false.
     */
    public final void paintScene(Graphics g, int viewX, int viewY) {
        paintSprites(g, viewX, viewY, false);
    }

    /**
     * Background sprites get the negated view offset, and objects get the view coordinates and
     * translate themselves. Sprites are drawn first, so objects always appear over them.
     */
    public final void paintSprites(Graphics g, int viewX, int viewY, boolean frozen) {
        if (Drawing.levelIndex == -1) {
            return;
        }

        Sprite s;
        GameObject o;

        // paint background sprites
        if (sprites != null) {
            for (int i = 0; i < sprites.size(); i++) {
                s = (Sprite) sprites.elementAt(i);
                if (s != null) {
                    s.paint(g, -viewX, -viewY);
                }
            }
        }

        // paint foreground objects
        if (objects != null) {
            for (int i = 0; i < objects.size(); i++) {
                o = (GameObject) objects.elementAt(i);

                if (o != null) {
                    o.paint(g, viewX, viewY, frozen);
                }
            }
        }
    }

    /**
     * Passing -1 selects the level's band colors and images instead of a single fill color.
     */
    public final void paintBackground(Graphics g, int viewX, int viewY) {
        drawLevel(g, viewX, viewY, -1);
    }

    /**
     * Paints, in order, a black clear, the sky (either defaultBgColor when it is non-negative or
     * the level's color bands and band images), the parallax layer with its ground strip, the boss
     * overlay and the visible 16 by 16 tiles.
     */
    public final void drawLevel(Graphics g, int viewX, int viewY, int defaultBgColor) {
        if (Drawing.levelIndex == -1) {
            return;
        }

        int ox;
        int oy;
        int ow;
        int oh;

        // The caller's clip is saved here and restored at the end, because tile drawing narrows
        // the clip to each 16 pixel cell.
        ox = g.getClipX();
        oy = g.getClipY();
        ow = g.getClipWidth();
        oh = g.getClipHeight();

        g.setClip(0, 0, Screen.width, Screen.height);
        g.setColor(0x000000);
        g.fillRect(0, 0, Screen.width, Screen.height);

        // draw background bands
        int drawX;
        int drawY;
        // Counts of tiles that cover the screen plus one for a partial tile. The loops below use
        // <=, so for a 240 pixel screen they draw 17 columns.
        int wCols = (Screen.width / 16) + 1;
        int hRows = (Screen.height / 16) + 1;
        int col = viewX / 16;
        int row = viewY / 16;
        // The first tile starts left of the screen by the view's offset inside its tile; viewX 37
        // gives col 2 and drawX -5.
        drawX = -(viewX % 16);
        drawY = -(viewY % 16);

        int pix = 0;
        int piy = 0;
        int aux;
        int x = 0;
        int y = 0;

        int xs = col;
        int ys = row;

        g.setClip(0, 0, Screen.width, Screen.height);

        if (defaultBgColor >= 0) {
            g.setColor(defaultBgColor);
            g.fillRect(0, 0, Screen.width, Screen.height);
        } else {
            // The background style comes from the level row. A null TYPE_BCK would make parseInt
            // throw here.
            int type = Integer.parseInt(levelConfigs[Drawing.levelIndex][TYPE_BCK]);

            aux = bandColors[type].length;
            // Band height is the screen height divided by the color count. With a 320 pixel screen
            // and five colors, each band is 64 pixels and the bands end exactly at 320.
            int height = Screen.height / aux;

            y = 0;

            for (int i = 0; i < aux; i++) {

                g.setColor(bandColors[type][i]);
                g.fillRect(x, y, Screen.width, height);

                y += height;
            }

            // When the division leaves pixels, for example 322 / 5 = 64 leaving 2, one more band
            // in the last color covers the gap from 320 down.
            if (y < Screen.height) {
                g.fillRect(x, y, Screen.width, height);
            }

            if (bandImages != null) {
                // Image rows start one band height down and are drawn with VCENTER, so each image
                // row is centered on a band boundary: 64, 128 and so on with 64 pixel bands.
                aux = height;
                y = aux;

                // fill sky with images
                for (int i = 0; i < bandImages.length; i++) {
                    // Each band image is repeated side by side across the screen width.
                    for (x = 0; x < Screen.width; x += bandImages[i].getWidth()) {
                        g.drawImage(bandImages[i], x, y, Graphics.VCENTER | Graphics.LEFT);
                    }
                    y += aux;
                }
            }
        }

        if (parallax != null) {
            int pw = parallax.getWidth();

            x = 0;
            y = 0;

            if (pw - Screen.width > 0) {
                // The layer scrolls across its extra width as viewX crosses the map. For example,
                // pw 480, screen 240, map 3200 and viewX 1600 give x = 1600 * 240 / 3200 = 120. A
                // layer no wider than the screen stays at 0.
                x = (viewX * (pw - Screen.width)) / mapPixelWidth;
            }
            // The layer sits bottom-aligned 20 pixels above the screen bottom, and the strip below
            // it is filled with a fixed color.
            y = Screen.height - 20;
            
            parallax.paintAligned(g, -x, y, Graphics.BOTTOM | Graphics.LEFT);

            g.setColor(0xC0CEAE);
            g.fillRect(0, Screen.height - 20, Screen.width, 20);

        }
        // On boss levels, fills from the top down to a row set by the group's Settings.overlayRows
        // entry, counted in 16 pixel tiles, when the group's overlay color is positive.
        if (bossLevel
                && Settings.overlayColors[levelTheme] > 0) {

            g.setColor(Settings.overlayColors[levelTheme]);
            // When the map is shorter than the screen, the overlay spans the top gap plus
            // overlayRows tiles and ignores viewY. Otherwise it scrolls: with 3 rows and viewY 10
            // it is 2 + 48 - 10 = 40 pixels tall.
            if (mapOffsetY > 0) {
                g.fillRect(0, 0, Screen.width, mapOffsetY + (Settings.overlayRows[levelTheme] << 4));
            } else {
                g.fillRect(0, 0, Screen.width, 2 + (Settings.overlayRows[levelTheme] << 4) - viewY);
            }
        }

        // draw each tile
        for (x = 0; x <= hRows; x++) {
            for (y = 0; y <= wCols; y++) {

                // The flat index is not checked against mapColumns, so columns past the right edge
                // wrap to the next row.
                aux = (ys * mapColumns) + xs;

                // Cells above or below the map fall outside the array and are skipped, as are
                // negative (empty) cells.
                if (aux >= 0 && aux < tileMap.length) {
                    pix = tileMap[aux];
                    if (pix >= 0) {
                        // Tile id 11 with 8 tiles per row gives sheet row 1 and column 3. The
                        // whole sheet is drawn shifted by 48 and 16 pixels under a 16 by 16 clip,
                        // so only that tile shows.
                        piy = pix / tilesPerRow;
                        pix %= tilesPerRow;

                        g.setClip(drawX, drawY, 16, 16);
                        g.drawImage(tileSheet, drawX - (pix << 4), drawY - (piy << 4), Graphics.LEFT | Graphics.TOP);
                    }
                }

                xs++;
                drawX += 16;
            }

            ys++;
            xs = col;
            drawX = -(viewX % 16);
            drawY += 16;
        }

        // Restores the clip saved at the start for the caller's next drawing.
        g.setClip(ox, oy, ow, oh);
    }

    /**
     * Loads a level's images and its .dat file. An out-of-range levelId clears everything, and any
     * error while reading also calls reset. Even then the trailing lines recompute mapOffsetY and
     * the boss overlay flag from the now-zero map.
     */
    public final void loadLevel(int levelId) {
        if (levelId < 0 || levelId >= levelCount) {
            reset();
            return;
        }

        // Drawing.levelIndex is set before loading, so it stays set even if loading fails and
        // reset runs.
        Drawing.levelIndex = levelId;
        // The level counters are reset before any reading, so a failed load leaves them at zero
        // too.
        Drawing.coinsTotal = 0;
        Drawing.itemsTotal = 0;
        Drawing.noHitBonus = true;

        DataInputStream is = null;
        try {

            String valueAsString;

            // setup background
            if ((valueAsString = levelConfigs[Drawing.levelIndex][TYPE_BCK]) != null) {
                // Band images are rebuilt for each load. The previous array is dropped first, so a
                // style with null images leaves bandImages null.
                int bkg = Integer.parseInt(valueAsString);
                bandImages = null;
                if (backgroundImages[bkg] != null) {
                    int nImages = backgroundImages[bkg].length;
                    bandImages = new Image[nImages];
                    for (int i = 0; i < nImages; i++) {
                        bandImages[i] = Image.createImage(backgroundImages[bkg][i]);
                    }
                }
            }

            // Each advanceLoading call moves the loading progress on. Steps of 5 mark the loading
            // phases, and the object loop adds steps of 1.
            Drawing.advanceLoading(5);

            // setup parallax bands
            if ((valueAsString = levelConfigs[Drawing.levelIndex][TYPE_PARA]) != null) {
                int res;

                // The named pak is loaded only while the sprite is built, and Resources.reset runs
                // right after. A name without a resource id still gets a Sprite by that name.
                if ((res = Resources.getIdByName(valueAsString)) >= 0) {
                    Resources.loadPak(res);
                }

                parallax = new Sprite(valueAsString);
                parallax.setSequence(0, 0);
                parallax.setVisible(true);

                Resources.reset();
            }

            Drawing.advanceLoading(5);

            // load tile sheet
            if ((valueAsString = levelConfigs[Drawing.levelIndex][TYPE_CAT]) != null) {
                // The tile sheet comes from pak 37, and the TYPE_CAT value is the resource id read
                // from it as encoded image bytes.
                Resources.loadPak(37);

                byte[] data = Resources.readResource(Integer.parseInt(valueAsString));
                tileSheet = Image.createImage(data, 0, data.length);
                tileSheetWidth = tileSheet.getWidth();
                tileSheet.getHeight();

                // A 128 pixel wide sheet gives 8 tiles per row.
                tilesPerRow = tileSheetWidth / 16;

                Resources.reset();
            }

            Drawing.advanceLoading(5);

            // load level
            if ((valueAsString = levelConfigs[Drawing.levelIndex][TYPE_MAP]) == null) {
                // A return here still runs the finally block, but it skips the mapOffsetY and
                // boss-flag updates at the end of this method. Every row in the table has a map
                // name.
                return;
            }

            is = new DataInputStream(getClass().getResourceAsStream(valueAsString));

            Drawing.advanceLoading(5);

            // load overlay
            if (is.readBoolean()) // overlay exists
            {
                // Overlay block: a flag byte, then width and height bytes, then width times height
                // cell bytes.
                overlayWidth = is.read();
                overlayHeight = is.read();
                overlayMap = new byte[overlayWidth * overlayHeight];
                is.read(overlayMap);

            }

            Drawing.advanceLoading(5);

            // load tile flags
            int tf = is.read();
            // The file gives tf flag entries, each a length byte followed by that many bytes. The
            // four built-in entries take ids tf to tf+3, so with tf 5 a cell holding 5 uses
            // solidFlags and 7 uses topFlags.
            tileFlags = new byte[tf + 4][];
            int f;
            for (int i = 0; i < tf; i++) {
                f = is.read();
                tileFlags[i] = new byte[f];
                is.read(tileFlags[i]);

            }

            tileFlags[tf] = solidFlags;
            tileFlags[tf + 1] = bottomFlags;
            tileFlags[tf + 2] = topFlags;
            tileFlags[tf + 3] = sideFlags;

            // load tile map
            mapColumns = is.readShort();
            mapRows = is.readShort();
            // The map size is two shorts, columns then rows. Its pixel size is 16 times each, so
            // 200 columns give 3200 pixels.
            mapPixelWidth = mapColumns << 4;
            mapPixelHeight = mapRows << 4;
            tileMap = new byte[mapColumns * mapRows];

            // readFully demands exactly columns times rows bytes. A shorter file throws
            // EOFException and ends in reset.
            is.readFully(tileMap);

            Drawing.advanceLoading(5);

            int trgCount = 0;
            // There are always 40 trigger slots, so every trigger index in the file must be in
            // 0..39.
            trgCount = 40;
            triggerValues = new short[trgCount];

            // load objects
            if (0 < is.read()) {
                // data size (discard)
                is.readInt();

                // number of modified tiles
                int tileCount = is.readShort();

                // load tile map changes
                int index;
                byte tileIndex;
                // After a discarded int, a short count of patches follows. Each patch is a short
                // cell index and a byte tile id written over the base map.
                for (int t = 0; t < tileCount; t++) {
                    index = is.readShort();
                    tileIndex = is.readByte();
                    tileMap[index] = tileIndex;

                }

                Sprite[] spriteBank;
                Sprite sp;
                Sprite s;
                int res;

                // load sprite bank
                String resName;
                // The sprite bank is a count byte and then that many UTF resource names. Each
                // sprite is built while its pak is loaded.
                int nSprites = is.read();
                spriteBank = new Sprite[nSprites];
                for (int i = 0; i < nSprites; i++) {
                    resName = is.readUTF();
                    res = Resources.getIdByName(resName);

                    // A name with no resource id, or one whose sprite fails to build, leaves a
                    // null bank entry. Objects whose templates point at it are skipped when
                    // placed.
                    if (res >= 0) {
                        try {
                            Resources.loadPak(res);
                            spriteBank[i] = new Sprite(resName, true);

                        } catch (Exception e) {
                            spriteBank[i] = null;
                        }
                    } else {
                        spriteBank[i] = null;

                    }
                }

                // One reset after the whole bank releases the paks loaded in the loop.
                Resources.reset();

                Drawing.advanceLoading(5);

                // load object templates
                int nObjs = is.read();
                // All seven template arrays and alignModes share one length, read as an unsigned
                // count byte.
                spriteTemplates = new Sprite[nObjs];
                spriteKinds = new byte[nObjs];
                spriteData = new byte[nObjs][];
                spriteIsBackground = new boolean[nObjs];
                spriteParams = new byte[nObjs];
                spriteAttrA = new int[nObjs];
                spriteAttrB = new int[nObjs];
                int dataSize;

                byte[] alignModes = new byte[nObjs];

                // Template record: kind, bank index, align mode and size byte, then the background
                // flag, param, attrA and attrB, then size - 4 extra bytes.
                for (int i = 0; i < nObjs; i++) {
                    spriteKinds[i] = is.readByte();
                    res = is.read();
                    // read() returns the bank index as 0..255, so it must be below the bank size
                    // read earlier.
                    spriteTemplates[i] = spriteBank[res];
                    alignModes[i] = is.readByte();
                    // The size byte counts the four fixed fields after it plus the extra data. A
                    // size of 6 leaves 2 extra bytes, and a size of 4 leaves spriteData[i] null. A
                    // size below 4 makes a negative array length, which throws and leads to reset.
                    dataSize = is.read();
                    dataSize -= 4; // size without the four fixed fields read next
                    spriteIsBackground[i] = is.read() == 1;
                    spriteParams[i] = is.readByte();
                    spriteAttrA[i] = is.readByte();
                    spriteAttrB[i] = is.readByte();

                    if (dataSize != 0) {
                        spriteData[i] = new byte[dataSize];
                        is.readFully(spriteData[i]);
                    }
                }

                Drawing.advanceLoading(5);

                // read object count
                int objectCount = is.readShort();

                // Drawing's object references are cleared before placement, so only the special
                // objects of this map set them again.
                Drawing.clearObjectRefs();

                GameObject o;
                // Indexed by an object's position in the file. Skipped and background entries stay
                // null. Trigger links pick their targets from this buffer.
                GameObject[] objectsBuffer = new GameObject[objectCount];

                objects = new Vector();
                sprites = new Vector();

                int idx;
                byte tpl;
                for (int i = 0; i < objectCount; i++) {
                    // Progress steps once every objectCount / 20 objects, or for every object when
                    // fewer than 20 exist. With 100 objects that is every 5th object, 20 steps in
                    // all.
                    if (i % (objectCount / 20 <= 0 ? 1 : objectCount / 20) == 0) {
                        Drawing.advanceLoading(1);
                    }

                    // spawn and add objects
                    tpl = is.readByte();
                    // The template index is a signed byte, so only templates 0 to 127 can be
                    // placed.
                    sp = spriteTemplates[tpl];
                    short x = is.readShort();
                    short y = is.readShort();

                    // The skip comes after x and y are read, so the stream stays aligned on the
                    // next object record.
                    if (sp == null) {
                        continue;
                    }

                    // y-alignment: 1 shifts down, 2 shifts up by half the height
                    if (alignModes[tpl] == 1) {
                        // A 24 pixel tall sprite moves 12 pixels down with mode 1 or 12 up with
                        // mode 2. Any other mode keeps y.
                        y += sp.getHeight() >> 1;
                    } else if (alignModes[tpl] == 2) {
                        y -= sp.getHeight() >> 1;
                    }

                    if (spriteIsBackground[tpl]) {
                        // Each placement gets its own Sprite built from the shared template, so
                        // positions stay independent.
                        Sprite newSprite = new Sprite(spriteTemplates[tpl]);
                        newSprite.setPosition(x, y);
                        newSprite.setSequence(0, 0);

                        // add sprite on right priority
                        idx = -1;
                        // The new sprite goes before the first sprite with a lower bottom edge on
                        // screen. Equal bottoms keep file order.
                        for (int j = 0; j < sprites.size(); j++) { // order sprites by bottom edge
                            s = (Sprite) sprites.elementAt(j);

                            if (s.getBottom() > newSprite.getBottom()) {
                                idx = j;
                                break;
                            }
                        }

                        if (idx >= 0) {
                            sprites.insertElementAt(newSprite, idx);
                        } else {
                            sprites.addElement(newSprite);
                        }
                        continue;
                    }

                    // create the object
                    o = new GameObject();
                    o.init(spriteKinds[tpl], spriteTemplates[tpl]);
                    o.setPosition(x, y);
                    o.setOrigin(x, y);
                    o.setParam(spriteParams[tpl]);
                    o.templateIndex = tpl;

                    // Kinds named here are stored in Drawing fields and never join the objects
                    // list, so this class neither updates, paints nor collision-tests them. Kinds
                    // 41, 42 and 126 only store their coordinates.
                    switch (o.getKind()) {
                        case 41:
                            Drawing.jumpTipX = x;
                            break;
                        case 42:
                            Drawing.cameraY = x;
                            Drawing.mapWidth = y;
                            break;
                        case 58:
                        case 59:
                            Drawing.player = o;
                            break;
                        case 60:
                        case 61:
                        case 62:
                        case 63:
                        case 64:
                        case 65:
                        case 67:
                        case 69:
                        case 70:
                            Drawing.bulletBitmap = o;
                            Drawing.startX = x;
                            Drawing.screenX = y;

                            break;
                        case 122:
                        case 123:
                            Drawing.background = o;
                            break;
                        case 125:
                            Drawing.exitDoor = o;
                            break;
                        case 126:
                            Drawing.screenY = x;
                            Drawing.cameraX = y;
                            break;
                        default: {
                            // Inserted before the first object of higher priority, so objects of
                            // equal priority keep file order. Each starts hidden until
                            // updateObjects measures its distance to the view.
                            idx = -1;
                            for (int j = 0; j < objects.size(); j++) { // order objects by priority
                                if (((GameObject) objects.elementAt(j)).getPriority() > o.getPriority()) {
                                    idx = j;
                                    break;
                                }
                            }
                            o.setVisibility(false);

                            if (idx >= 0) {
                                objects.insertElementAt(o, idx);
                            } else {
                                objects.addElement(o);
                            }
                            break;
                        }
                    }

                    // Special kinds reach the buffer too, so trigger links can target them.
                    objectsBuffer[i] = o;
                }

                // read triggers
                int trg;
                // Trigger records follow as a short count. Each starts with a type byte, and type
                // 1 carries a slot byte and a short value.
                int triggerCount = is.readShort();

                for (int i = 0; i < triggerCount; i++) {
                    // Any other type byte is consumed on its own, with nothing more read.
                    switch (is.read()) {
                        case (1): // fill trigger value
                            trg = is.read();
                            short value = is.readShort();
                            // The value is the file position of an object, used later as an index
                            // into objectsBuffer.
                            triggerValues[trg] = value;
                            break;
                    }
                }

                // link objects through their trigger values
                for (int i = 0; i < objects.size(); i++) {
                    o = (GameObject) objects.elementAt(i);

                    if (o != null) {
                        // Only objects in the list with non-empty template data are linked. For
                        // example, data byte 3 with triggerValues[3] = 17 links the object to the
                        // 18th object read, at index 17.
                        if (spriteData[o.templateIndex] != null) {
                            if (spriteData[o.templateIndex].length > 0) {
                                trg = (short) spriteData[o.templateIndex][0];
                                o.link(objectsBuffer[triggerValues[trg]]);
                            }
                        }
                    }
                }
            }
        } catch (Throwable t) {
            // Any failure while reading, including a missing file, a short read or a bad index,
            // discards everything built so far.
            reset();

        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                // A failure while closing the stream also clears the level.
                reset();
            }
        }

        // A 320 pixel screen with a 15 row map gives 320 - 240 = 80. After a failed load, mapRows
        // is 0 and the result is the full screen height.
        mapOffsetY = Screen.height - (mapRows << 4);
        bossLevel = isBossLevel(Drawing.levelIndex);
        // After a failed load these still come from the table row, since Drawing.levelIndex keeps
        // the requested id.
        levelTheme = getLevelGroup(Drawing.levelIndex);

        Drawing.advanceLoading(5);
    }

    /**
     * Both pixel sizes are 0 after reset.
     */
    public final int getPixelHeight() {
        return mapRows << 4;
    }

    public final int getPixelWidth() {
        return mapColumns << 4;
    }

    /**
     * Releases objects, sprites and images and clears all level arrays. The object list is emptied
     * but left in place, as are the Drawing references and levelTheme.
     */
    public final void reset() {
        int i;
        GameObject o;
        if (objects != null) {
            for (i = 0; i < objects.size(); i++) {
                o = (GameObject) objects.elementAt(i);

                if (o != null) {
                    // Objects are released one by one before the list is emptied. The Vector
                    // itself is kept, so later code can still iterate it.
                    o.release();
                }
            }
            objects.removeAllElements();
        }
        if (sprites != null) {
            sprites.removeAllElements();
            // The sprite list is dropped entirely, and updateObjects and paintSprites skip a null
            // list.
            sprites = null;
        }

        // reset background images
        if (bandImages != null) {
            for (i = 0; i < bandImages.length; i++) {
                bandImages[i] = null;
            }

            bandImages = null;
        }
        if (parallax != null) {
            // The parallax sprite is released before its reference is cleared, so its resources
            // are handed back first.
            parallax.release();
            parallax = null;
        }

        // reset tile sheet
        tileSheet = null;
        tileSheetWidth = 0;
        tilesPerRow = 0;

        // reset overlay 

        overlayMap = null;
        overlayWidth = 0;
        overlayHeight = 0;

        tileFlags = null;

        tileMap = null;
        mapColumns = 0;
        mapRows = 0;
        mapPixelWidth = 0;
        mapPixelHeight = 0;

        triggerValues = null;
        if (spriteTemplates != null) {
            for (i = 0; i < spriteTemplates.length; i++) {
                if (spriteTemplates[i] != null) {
                    // Template sprites are the bank sprites built during loading, so they are
                    // released here and not through the bank.
                    spriteTemplates[i].release();
                }
            }
            spriteTemplates = null;
        }
        spriteKinds = null;
        spriteData = null;
        spriteIsBackground = null;
        spriteParams = null;

        spriteAttrA = null;

        spriteAttrB = null;

        spriteKinds = null;
        spriteData = null;
        spriteIsBackground = null;
        spriteParams = null;

        spriteAttrA = null;

        spriteAttrB = null;
    }

    /**
     * Removes the first entry equal to the argument. Nothing happens when the object is absent or
     * no list exists.
     */
    public final void removeObject(GameObject object) {
        if (objects != null) {
            objects.removeElement(object);
        }
    }

    /**
     * Runs resolveCollisions for each object that reports collisions and drops the returned flags,
     * so callers that need the flags must call resolveCollisions directly.
     */
    public final void resolveContacts() {
        if (objects != null) {
            for (int i = 0; i < objects.size(); i++) {
                GameObject o = (GameObject) objects.elementAt(i);
                if (o.hasCollisions()) {
                    resolveCollisions(o);
                }
            }
        }
    }

    /**
     * Tests the object against the other objects and notifies it of each
     * contact. Returns flags: 1 for a hit from below, 2 for standing on an
     * object.
     */
    public final int resolveCollisions(GameObject o) {
        if (Drawing.levelIndex == -1) {
            return 0;
        }

        if (o == null || objects == null || objects.size() == 0) {
            return 0;
        }

        GameObject other;
        Sprite oAABB;
        int result = 0;

        for (int i = 0; i < objects.size(); i++) {
            other = (GameObject) objects.elementAt(i);

            // only objects that are visible or always active, unless the source is of kind 134
            if (other != null &&
                    other != o &&
                    (other.isVisible() || other.isAlwaysActive() || o.getKind() == 134)) {

                // The other object's kind picks the test: plain box overlap, standing on top,
                // standing on a linked partner, or a hit from below for the player.
                switch (other.getKind()) {
                    case 71:
                    case 72:
                    case 73: {
                        if (o.intersects(other, false)) {
                            o.onCollision(other);
                        }
                        // laser
                        if (other.lasers != null) {
                            Sprite laser;
                            // Every laser sprite carried by the other object is tested against o's
                            // collisionBox, and each hit calls onLaserHit with that laser.
                            for (int l = 0; l < other.lasers.size(); l++) {
                                if ((laser = (Sprite) other.lasers.elementAt(l)) != null) {
                                    if (laser.collidesWith(o.collisionBox)) // laser hit the object
                                    {
                                        o.onLaserHit(other, laser);
                                        laser.setVisible(false);
                                    }
                                }
                            }
                        }
                        break;
                    }
                    // These kinds only need overlapping boxes and add no result bits.
                    case 74:
                    case 75:
                    case 76:
                    case 77:
                    case 78:
                    case 79:
                    case 92:
                    case 93:
                    case 94:
                    case 95:
                    case 96:
                    case 97:
                    case 98:
                    case 99:
                    case 100:
                    case 101:
                    case 102:
                    case 103:
                    case 104:
                    case 105:
                    case 109:
                    case 110:
                    case 111:
                    case 112:
                    case 113:
                    case 114:
                    case 115:
                    case 120:
                    case 121:
                    case 122:
                    case 123: {
                        if (o.intersects(other, false)) {
                            o.onCollision(other);
                        }
                        break;
                    }
                    // Platform-like kinds: contact counts only when o lands on top, and it sets
                    // bit 2.
                    case 80:
                    case 81:
                    case 82:
                    case 83:
                    case 84:
                    case 85:
                    case 86:
                    case 87:
                    case 88:
                    case 89:
                    case 90:
                    case 91: {
                        if (isStandingOn(o, other)) {
                            o.onCollision(other);
                            result |= 2;
                        }
                        break;
                    }
                    // Same plain overlap test as the group above, with no result bits.
                    case 106:
                    case 107:
                    case 108: {
                        if (o.intersects(other, false)) {
                            o.onCollision(other);
                        }
                        break;
                    }
                    // The object itself is tried first. The break means the partner is tested only
                    // when o is not standing on the object, so bit 2 is set at most once per
                    // object here.
                    case 116:
                    case 117: {
                        if (other.isStandable() && isStandingOn(o, other)) {
                            o.onCollision(other);
                            result |= 2;
                            break;
                        }
                        // otherwise check the linked object
                        if (other.partner.isStandable() && isStandingOn(o, other.partner)) {
                            o.onCollision(other.partner);
                            result |= 2;
                        }
                        break;
                    }
                    case 118:
                    case 119: {
                        // Only a kind 58 object that has a bodyBox takes part in this test.
                        if (o.getKind() != 58 || o.bodyBox == null) {
                            break;
                        }
                        GameObject player = o;

                        // collisionBox is swapped for bodyBox for the test, and the original is
                        // put back before onCollision runs.
                        oAABB = player.collisionBox;
                        player.collisionBox = player.bodyBox;
                        GameObject target = other;
                        GameObject obj = player;
                        boolean hitFromBelow = false;

                        // object rectangle 1
                        obj.collisionBox.setPosition(obj.getX(), obj.getY());
                        int x1 = obj.collisionBox.x + obj.collisionBox.getFrameOffsetX();
                        int y1 = obj.collisionBox.y + obj.collisionBox.getFrameOffsetY();
                        int w1 = obj.collisionBox.getFrameWidth();
                        int h1 = obj.collisionBox.getFrameHeight();

                        // initial sensor position
                        int sensorX = (x1 + (w1 / 2));

                        // object rectangle 2
                        target.collisionBox.setPosition(target.getX(), target.getY());
                        int x2 = target.collisionBox.x + target.collisionBox.getFrameOffsetX();
                        int y2 = target.collisionBox.y + target.collisionBox.getFrameOffsetY();
                        int w2 = target.collisionBox.getFrameWidth();
                        int h2 = target.collisionBox.getFrameHeight();

                        int p_vy = obj.getVelocityY();
                        // It moves the target's bottom edge by the target's own vertical movement
                        // in the crossing test.
                        int targetVelocityY = target.getVelocityY();
                        // Both velocities are clamped to plus or minus maxSpeed, so with maxSpeed
                        // 8 a velocity of -12 counts as -8.
                        int maxSpeed = Util.limits.toPixels(Settings.maxSpeedY);

                        if (p_vy > 0 && p_vy > maxSpeed) {
                            p_vy = maxSpeed;
                        } else if (p_vy < 0 && p_vy < -maxSpeed) {
                            p_vy = -maxSpeed;
                        }

                        if (targetVelocityY > 0 && targetVelocityY > maxSpeed) {
                            targetVelocityY = maxSpeed;
                        } else if (targetVelocityY < 0 && targetVelocityY < -maxSpeed) {
                            targetVelocityY = -maxSpeed;
                        }

                        // aligned to target x coordinate, and the top half overlaps or the top crossed the target's bottom
                        if (sensorX >= x2 && sensorX <= (x2 + w2)
                                && (rectsOverlap(x1, y1, w1, h1 / 2, x2, y2, w2, h2)
                                || (y1 - p_vy) >= (y2 + h2 - targetVelocityY) && (y1) <= (y2 + h2))) {
                            // Example: target bottom at 98, target still, player top at 96 moving
                            // at -6. Before the step the top was at 102, below 98, and now it is
                            // at 96, so 102 >= 98 and 96 <= 98 count as a hit from below.
                            hitFromBelow = true;
                        }

                        // The original collisionBox is back in place before any callback sees the
                        // player.
                        player.collisionBox = oAABB;

                        if (hitFromBelow) {
                            o.onCollision(other);
                            result |= 1;
                        }

                        break;
                    }
                    default:
                        break;
                }
            }
        }

        return result;
    }

    /**
     * Reports whether obj, while falling, had its box bottom cross the top of onTopOf during this
     * step, with obj's horizontal center over onTopOf's box.
     */
    private static boolean isStandingOn(GameObject obj, GameObject onTopOf) {
        boolean standingOn = false;

        // object rectangle 1
        obj.collisionBox.setPosition(obj.getX(), obj.getY());
        int x1 = obj.collisionBox.x + obj.collisionBox.getFrameOffsetX();
        int y1 = obj.collisionBox.y + obj.collisionBox.getFrameOffsetY();
        int w1 = obj.collisionBox.getFrameWidth();
        int h1 = obj.collisionBox.getFrameHeight();

        // initial sensor position
        int sensorX = (x1 + (w1 / 2));

        // object rectangle 2
        onTopOf.collisionBox.setPosition(onTopOf.getX(), onTopOf.getY());
        int x2 = onTopOf.collisionBox.x + onTopOf.collisionBox.getFrameOffsetX();
        int y2 = onTopOf.collisionBox.y + onTopOf.collisionBox.getFrameOffsetY();
        int w2 = onTopOf.collisionBox.getFrameWidth();

        int p_vy = obj.getVelocityY();
        int targetVelocityY = onTopOf.getVelocityY();
        int maxSpeed = Util.limits.toPixels(Settings.maxSpeedY);

        if (p_vy > 0 && p_vy > maxSpeed) {
            p_vy = maxSpeed;
        } else if (p_vy < 0 && p_vy < -maxSpeed) {
            p_vy = -maxSpeed;
        }

        if (targetVelocityY > 0 && targetVelocityY > maxSpeed) {
            targetVelocityY = maxSpeed;
        } else if (targetVelocityY < 0 && targetVelocityY < -maxSpeed) {
            targetVelocityY = -maxSpeed;
        }

        // falling, aligned to the target and the bottom crossed its top in this step
        if (p_vy > 0 && sensorX >= x2 && sensorX <= (x2 + w2)
                && (y1 + h1 - p_vy) <= (y2 - targetVelocityY) && (y1 + h1) >= y2) {
            // Example: bottom now at 100 after falling by 6, so it was 94. A still target top at
            // 98 gives 94 <= 98 and 100 >= 98, so obj stands on it. A rising or still obj never
            // counts.
            standingOn = true;
        }

        return standingOn;
    }

    /**
     * Checks the tile rows and columns touched by o's box in the requested directions and returns
     * {flags, dx, dy}. Flag bits are 1 up, 2 down, 4 left and 8 right, and dx and dy move the box
     * out of the tile it hit. It does not move o itself.
     */
    public final int[] resolveMovement(GameObject o, boolean up, boolean down, boolean left, boolean right) {
        // handle top, bottom, left and right collisions against the tile map
        int boxX = o.getX() + o.getBoxOffsetX();
        int boxY = o.getY() + o.getBoxOffsetY();
        int boxW = o.getBoxWidth();
        int boxH = o.getBoxHeight();

        int flags = 0;
        int hitY = 0; // absolute vertical collision position
        int hitX = 0; // absolute horizontal collision position
        int tile = 0; // tile index
        int tileX = 0;
        int tileY = 0;
        int addVx = 0; // horizontal correction
        int addVy = 0; // vertical correction

        int[] result = {0, 0, 0}; // up/down/left/right collisions; dx; dy

        // get vertical velocity
        int p_vy = o.getVelocityY();
        int maxSpeed = Util.limits.toPixels(Settings.maxSpeedY);

        // Velocity is clamped the same way as in the object tests, so the crossing windows below
        // use at most one clamped step.
        if (p_vy > 0 && p_vy > maxSpeed) {
            p_vy = maxSpeed;
        } else if (p_vy < 0 && p_vy < -maxSpeed) {
            p_vy = -maxSpeed;
        }

        // get horizontal velocity
        int p_vx = o.getVelocityX();
        maxSpeed = Util.limits.toPixels(Settings.maxSpeedX);

        if (p_vx > 0 && p_vx > maxSpeed) {
            p_vx = maxSpeed;
        } else if (p_vx < 0 && p_vx < -maxSpeed) {
            p_vx = -maxSpeed;
        }

        // calculate source rectangle coordinates
        int sA_left = boxX;
        int sA_top = boxY;
        int sA_w = boxW;
        int sA_h = boxH;
        int sA_centerX = boxX + boxW / 2;

        // A box lying fully outside the map returns all zeros, so such an object meets no tiles.
        if (boxX > mapPixelWidth || boxX + boxW < 0 || boxY > mapPixelHeight || boxY + boxH < 0) {
            return result;
        }

        // Each tile bound is clamped into the grid, so the flat indexes used below always fall
        // inside tileMap.
        int iX = sA_left / 16;
        if (iX >= mapColumns) {
            iX = mapColumns - 1;
        } else if (iX < 0) {
            iX = 0;
        }

        int iY = sA_top / 16;
        if (iY >= mapRows) {
            iY = mapRows - 1;
        } else if (iY < 0) {
            iY = 0;
        }

        int iX2 = (sA_left + sA_w) / 16;
        if (iX2 >= mapColumns) {
            iX2 = mapColumns - 1;
        } else if (iX2 < 0) {
            iX2 = 0;
        }

        int iY2 = (sA_top + sA_h) / 16;
        if (iY2 >= mapRows) {
            iY2 = mapRows - 1;
        } else if (iY2 < 0) {
            iY2 = 0;
        }

        // detect collision upwards - start from top left,
        // fix to bottom of tile
        if (up) {
            // Scans the top row of the box from left to right and stops at the first blocking
            // tile. The box's center must lie over that tile for it to count.
            for (int x = (iX); x <= iX2 && (flags & 1) == 0; x++) {
                tile = tileMap[(iY * mapColumns) + x];
                if (tile >= 0 && (tileFlags[tile][0] & 1) != 0) {
                    tileX = (x) << 4;
                    tileY = (iY) << 4;

                    if (sA_centerX >= tileX && sA_centerX <= tileX + 16
                            && (rectsOverlap(sA_left, sA_top, sA_w, sA_h, tileX, tileY, 16, 16)
                            || (sA_top - p_vy) >= (tileY + 16) && (sA_top) <= (tileY + 16))) {
                        flags |= 1;
                        hitY = ((iY) << 4) + 16;
                    }
                }
            }

            if ((flags & 1) != 0) {
                // dy pushes the box down to the tile's bottom. A top at 37 under a tile ending at
                // 48 gives dy 11.
                addVy = hitY - sA_top;
            }
        }

        // detect collision downwards - start from bottom left,
        // fix to top of tile
        if (down) {
            for (int x = iX; x <= iX2 && (flags & 2) == 0; x++) {
                tile = tileMap[(iY2 * mapColumns) + x];
                // Scans the bottom row for bit 2 and accepts an overlap or a bottom edge that
                // crossed the tile top during this step.
                if (tile >= 0 && (tileFlags[tile][0] & 2) != 0) {
                    tileX = (x) << 4;
                    tileY = (iY2) << 4;
                    if (sA_centerX >= tileX && sA_centerX <= tileX + 16
                            && (rectsOverlap(sA_left, sA_top, sA_w, sA_h, tileX, tileY, 16, 16)
                            || (sA_top + sA_h - p_vy) <= (tileY) && (sA_top + sA_h) >= (tileY))) {
                        flags |= 2;
                        hitY = ((iY2) << 4);
                    }
                }
            }
            if ((flags & 2) != 0) {
                // dy lifts the box onto the tile's top. A bottom at 50 over a tile starting at 48
                // gives dy -2.
                addVy = hitY - (sA_top + sA_h);
            }
        }

        // recalculate top-bottom values based on vertical collision position

        iY = (boxY + addVy) / 16;
        // The rows are recomputed with dy applied, so the wall checks use the box's corrected
        // height. With top 37 and dy 11, the top row becomes 48 / 16 = 3.
        if (iY >= mapRows) {
            iY = mapRows - 1;
        } else if (iY < 0) {
            iY = 0;
        }

        iY2 = (boxY + addVy + sA_h) / 16;
        if (iY2 >= mapRows) {
            iY2 = mapRows - 1;
        } else if (iY2 < 0) {
            iY2 = 0;
        }

        // detect collision to the right
        if (right) {
            // Scans the rightmost column, from the corrected top row to the corrected bottom row,
            // for bit 8.
            for (int y = iY; y <= iY2 && (flags & 8) == 0; y++) {
                tile = tileMap[(y * mapColumns) + iX2];
                if (tile >= 0 && (tileFlags[tile][0] & 8) != 0) {

                    tileX = (iX2) << 4;
                    tileY = (y) << 4;

                    if (rectsOverlap(sA_left, sA_top + addVy, sA_w, sA_h, tileX, tileY, 16, 16) ||
                            (sA_left + sA_w - p_vx) <= (tileX) && (sA_left + sA_w) >= (tileX)) {
                        // hit right
                        flags |= 8;
                        hitX = (iX2) << 4;
                    }
                }
            }

            if ((flags & 8) != 0) {
                // dx moves the box left so its right edge meets the tile's left edge. A right edge
                // at 70 against a tile at 64 gives dx -6.
                addVx = hitX - (sA_left + sA_w);
            }
        }

        // detect collision to the left - start from top left,
        // fix to right of tile
        if (left) {
            // The left check runs after the right one, so when both hit, the left correction
            // replaces dx.
            for (int y = iY; y <= iY2 && (flags & 4) == 0; y++) {
                tile = tileMap[(y * mapColumns) + iX];
                if (tile >= 0 && (tileFlags[tile][0] & 4) != 0) {

                    tileX = (iX) << 4;
                    tileY = (y) << 4;

                    if (rectsOverlap(sA_left, sA_top + addVy, sA_w, sA_h, tileX, tileY, 16, 16) ||
                            (sA_left - p_vx) >= (tileX + 16) && (sA_left) <= (tileX + 16)) {

                        flags |= 4;
                        hitX = ((iX) << 4) + 16;
                    }
                }
            }

            if ((flags & 4) != 0) {
                // dx moves the box right to the tile's right edge. A left edge at 60 against a
                // tile ending at 64 gives dx 4.
                addVx = hitX - sA_left;
            }
        }

        // return collision result
        result[0] = flags;
        result[1] = addVx;
        result[2] = addVy;
        return result;
    }

    /**
     * A vertical velocity of zero counts as moving down, so a resting object keeps finding the
     * floor. A horizontal velocity of zero enables both side checks.
     */
    public final int moveObject(GameObject obj) {
        // check movement
        int result[] = resolveMovement(obj, obj.getVelocityY() < 0, obj.getVelocityY() >= 0, obj.getVelocityX() <= 0, obj.getVelocityX() >= 0);

        // update position
        obj.applyCollision(result[0], result[1], result[2]);

        // Only the flag bits are returned, because applyCollision has already used the
        // corrections.
        return result[0];
    }

    /**
     * Edges are inclusive, so boxes that only touch count as overlapping: a box from 0 to 16
     * overlaps a tile starting at 16. This lets a box resting exactly on a tile still register it.
     */
    private static boolean rectsOverlap(int x, int y, int width, int height, int x2, int y2, int width2, int height2) {
        if (x > x2 + width2) {
            return false;
        }
        if (x + width < x2) {
            return false;
        }

        if (y > y2 + height2) {
            return false;
        }
        if (y + height < y2) {
            return false;
        }

        return true;
    }

}
