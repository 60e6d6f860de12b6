/*
 * Client screen for editing a custom lighter item. The Portal tab edits the lighter's own
 * settings, the Dimension tab edits a DimensionConfig built from them, and the Manage tab lists
 * dimension ids known to the client and sends create and delete payloads to the server, including
 * for clones and clipboard imports. Widgets are created once per init, then hidden or repositioned
 * every frame by the render pass. That pass also records the rectangles that mouseClicked later
 * hit-tests, so clicks act on the layout of the last drawn frame. The toggle booleans, the
 * settings value and dimConfig are shared state, and saveSettings writes them to the item stack
 * and sends them to the server on Save, on each tab switch and on close.
 */
package com.cylelor.portals_dimensions.gui;

import com.cylelor.portals_dimensions.LighterSettings;
import com.cylelor.portals_dimensions.block.PortalPreview3DRenderer;
import com.cylelor.portals_dimensions.client.ClientDimensionCache;
import com.cylelor.portals_dimensions.dimension.DimensionConfig;
import com.cylelor.portals_dimensions.item.CustomLighterItem;
import com.cylelor.portals_dimensions.math.FormulaHistory;
import com.cylelor.portals_dimensions.math.MathExpression;
import com.cylelor.portals_dimensions.network.ModNetworking;
import com.cylelor.portals_dimensions.portal.PortalBuilderLogic;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;

/**
 * Tabs are numbered 0 Portal, 1 Dimension, 2 Manage; activeTab picks which content renderer,
 * widget list and click handlers run.
 */
public class CustomLighterScreen extends Screen {

    /**
     * The lighter item whose settings this screen edits; saveSettings writes the current settings
     * back into it through CustomLighterItem.setSettings.
     */
    private final ItemStack stack;
    /**
     * Current settings value; every edit reassigns it from a with-method result, and the Paste
     * button can replace it wholesale with a decoded share code.
     */
    private LighterSettings settings;
    /**
     * Defaults to 0, so the screen opens on the Portal tab; init re-applies whatever tab was
     * active.
     */
    private int activeTab;

    // Palette
    private static final int BLUE = 0xFF4A9EFF;
    /**
     * Colours in this palette are ARGB ints with alpha in the top byte, so BG_DARK's 0xDD leaves
     * the panel slightly see-through while 0xFF values are opaque.
     */
    private static final int BLUE_DIM = 0xFF2A5588;
    private static final int BLUE_DARK = 0xFF1A3355;
    private static final int BLUE_GLOW = 0xFF1A3355;
    private static final int BG_DARK = 0xDD080812;
    private static final int BG_PANEL = 0xEE141428;
    private static final int BG_SIDEBAR = 0xF00C0C18;

    private static final int BG_CARD = 0xFF181830;

    private static final int BG_CARD_HD = 0xFF1E1E38;

    private static final int BG_FIELD = 0xFF12121E;
    private static final int BG_BTN = 0xFF222240;


    private static final int BG_BTN_HOV = 0xFF2E2E4E;
    private static final int BG_DD = 0xFF1A1A32;
    private static final int BG_DD_SEL = 0xFF1A3355;
    private static final int BG_DD_HOV = 0xFF282848;
    private static final int TEXT_1 = 0xFFE8E8F0;
    private static final int TEXT_2 = 0xFF9999BB;
    private static final int TEXT_DIM = 0xFF666688;
    private static final int TEXT_ACC = 0xFF88BBEE;
    private static final int BORDER = 0xFF222240;
    private static final int GREEN = 0xFF44AA66;
    private static final int RED = 0xFFFF4444;

    // Layout constants
    private static final int PANEL_W = 496;
    /**
     * Offsets are relative to panelX/panelY: sidebar 6..62, content card 70..318 and preview
     * 326..486 across the 496-wide panel; both cards start 24 pixels below CONTENT_Y, under the
     * header bar, and are CONTENT_H - 24 = 292 pixels high.
     */
    private static final int PANEL_H = 328;
    private static final int SIDEBAR_W = 56;
    private static final int SIDEBAR_X = 6;
    private static final int SIDEBAR_Y = 6;
    private static final int TAB_H = 46;
    private static final int CONTENT_X = 70;
    private static final int CONTENT_Y = 6;
    private static final int CONTENT_W = 248;
    private static final int CONTENT_H = 316;
    private static final int PREVIEW_X = 326;
    private static final int PREVIEW_W = 160;
    private static final int ROW_H = 20;
    private static final int GAP = 2;
    /**
     * A layout row is 20 pixels of widget plus a 2-pixel gap, so LC.nr steps 22 pixels.
     */
    private static final int ROW = ROW_H + GAP;

    /**
     * Top-left of the panel, recomputed in init so the 496x328 panel is centred; every hit test in
     * this class adds its offsets to these two values.
     */
    private int panelX, panelY;
    /**
     * Vertical scroll of the settings card in pixels; render clamps it to 0..contentInnerH-292 and
     * the wheel moves it 16 pixels per unit of scrollY.
     */
    private int scrollOffset;
    /**
     * Full height of the active tab's content, set to a fixed number per tab in switchTab rather
     * than measured from the layout.
     */
    private int contentInnerH;
    private String openDropdown; // id of the open dropdown, or "color" for the color picker

    /**
     * At most six dropdown rows are visible; longer lists scroll through ddScroll.
     */
    private static final int DD_VISIBLE = 6;
    /**
     * Index of the first visible dropdown item; reset to 0 whenever a list opens or closes and
     * clamped by renderDropdown each frame.
     */
    private int ddScroll;
    private EditBox nameField, widthField, heightField, rField, gField, bField;
    private EditBox lightField, gravityField, scaleField, timeField, shareCodeField;
    private EditBox dimIdField, spawnXField, spawnYField, spawnZField;
    private Button frameBtn, particleBtn, weatherBtn, targetBtn, terrainBtn, biomeBtn;
    private Button orientationBtn, copyBtn, pasteBtn, createDimBtn, saveBtn;

    // 3D Portal preview
    private PortalPreview3DRenderer previewRenderer;
    // Dimension config tab
    private DimensionConfig dimConfig;
    private EditBox dimNameField, seaLevelField, fogDensityField;
    private EditBox skyRField, skyGField, skyBField;
    private EditBox fogRField, fogGField, fogBField;
    private EditBox ambRField, ambGField, ambBField;
    private EditBox cloudRField, cloudGField, cloudBField;
    private EditBox formulaField;
    private EditBox caveDensityField;
    private Button surfaceBlockBtn, undergroundBlockBtn, fluidBlockBtn;
    private Button presetBtn;
    // Toggle buttons (boolean rules)
    private boolean tDayNight, tMobs, tSounds, tOres, tStructs, tSmooth, tCeiling, tSkylight, tUltrawarm;
    private boolean tPvp, tFall, tFire, tRespawn, tKeepInv, tBeds, tNatSpawn, tCaves;
    // Custom spawn toggle
    private boolean tCustomSpawn;
    private final int[] toggleRects = new int[120];
    private int toggleCount;

    // Formula state
    private String formulaError;
    /**
     * Formula text last compiled for the error line; compiling happens only when the field differs
     * from this value, not every frame.
     */
    private String lastFormulaText;
    /**
     * Click rectangles of up to six history chips as {x, y, width, height}; an x of -1 marks a
     * chip that was not drawn and must not react.
     */
    private final double[][] formulaHistoryRects = new double[6][4];

    // Recent colors
    private List<Integer> recentColors = new ArrayList<>();
    /**
     * Top-left of the portal colour swatch, taken from the layout in renderPortalContent; it stays
     * 0 until the Portal tab has been drawn once.
     */
    private int colorSwatchX, colorSwatchY; // portal color swatch position
    // Dimension color swatches (sky, fog, amb, cloud)
    private final int[] dimSwatchX = new int[4];
    /**
     * Written by colorRow each frame; an x of 0 means the swatch was not laid out, and such a
     * swatch is neither drawn nor clickable.
     */
    private final int[] dimSwatchY = new int[4];
    /**
     * Index into dimSwatchX of the colour the open picker edits; -1 means the picker edits the
     * portal colour instead.
     */
    private int activeDimColor = -1;

    // Formula presets cycle: {category, name, formula}
    private int presetIndex;
    /**
     * The Presets button advances presetIndex before reading, so the first click shows entry 1
     * (Rolling Hills) and entry 0 comes back only after wrapping past all 18.
     */
    private static final String[][] FORMULA_PRESETS = {
        {"2D Easy", "Flat Plain", "64"},
        {"2D Easy", "Rolling Hills", "sin(x/10)*cos(z/10)*20 + 50"},
        {"2D Easy", "Waves", "sin(x/5)*30 + 60"},
        {"2D Easy", "Islands", "max(8, sin(x/18)*cos(z/22)*50 + 40)"},
        {"2D Easy", "Ridges", "abs(sin(x/8))*40 + 30"},
        {"2D Adv.", "Checkerboard", "abs(sin(x/20)+cos(z/20))*40 + 10"},
        {"2D Adv.", "Crater", "sqrt(x*x+z*z)/8 + 20"},
        {"2D Adv.", "Floating Isles", "cos(x/15)*sin(z/15)*25 + 80"},
        {"2D Adv.", "Twin Peaks", "max(sin(x/12)*30, cos(z/12)*30) + 40"},
        {"3D", "3D Hills", "sin(x/10)*cos(z/10)*20 + 50 - y"},
        {"3D", "3D Layers", "cos(y/8)*25 + 65 - y"},
        {"3D", "3D Caverns", "abs(sin(x/15)*cos(z/15))*40 + 30 - y"},
        {"3D", "Spikes", "max(0, 20 - sqrt(x*x+z*z)*0.3)*3 + 40 - y"},
        {"3D", "Tubes", "sin(x/8)*cos(z/8)*15 + 60 - y"},
        {"3D", "Cave World", "abs(sin(x/12)*cos(z/12)*20 + sin(y/8)*15 + 30) - 25"},
        {"Themed", "Nether Caverns", "abs(y - sin(x/12)*cos(z/12)*15 - 40) - 15"},
        {"Themed", "End Skylands", "max(0, cos(x/20)*cos(z/20)*40 + 70 - abs(y-70))"},
        {"Themed", "Skyblock", "max(0, 6 - sqrt(x*x+z*z))*10 + 60 - abs(y-65)"}
    };

    /** Create a new Custom Lighter screen. */
    public CustomLighterScreen(ItemStack stack) {
        // Only the title key; the header text drawn in extractRenderState is a fixed literal.
        super(Component.translatable("portals_dimensions.lighter_gui"));
        this.stack = stack;
        // Settings are read from the stack once here; later edits live in this screen until
        // saveSettings writes them back.
        this.settings = CustomLighterItem.getSettings(stack);
        // The Dimension tab starts from a config derived from the settings and their target
        // dimension.
        this.dimConfig = DimensionConfig.fromLighterSettings(settings, settings.targetDimension());
        // The 3D preview slice starts at the config's sea level and is reset there whenever the
        // formula text changes.
        this.formulaSliceY = dimConfig.getSeaLevel();
    }

    /**
     * Copies the rule booleans into the t-fields that toggles draw and flip: day/night, mobs,
     * sounds and custom spawn come from settings, every other one from dimConfig. Runs on init and
     * after a paste.
     */
    private void readToggleState() {
        tDayNight = settings.dayNightCycle();
        tMobs = settings.mobSpawning();
        tSounds = settings.ambientSounds();
        tOres = dimConfig.isOreGeneration();
        tStructs = dimConfig.isStructureGeneration();
        tSmooth = dimConfig.isSmoothTerrain();
        tCeiling = dimConfig.isHasCeiling();
        tSkylight = dimConfig.isHasSkylight();
        tUltrawarm = dimConfig.isUltrawarm();
        tPvp = dimConfig.isPvp();
        tFall = dimConfig.isFallDamage();
        tFire = dimConfig.isFireSpread();
        tRespawn = dimConfig.isRespawnAllowed();
        tKeepInv = dimConfig.isKeepInventory();
        tBeds = dimConfig.isBedWorks();
        tNatSpawn = dimConfig.isNaturalSpawning();
        tCaves = dimConfig.isCaveGeneration();
        tCustomSpawn = settings.useCustomSpawn();
    }

    @Override
    protected void init() {
        // Integer centring: a 640-pixel-wide window gives panelX = (640 - 496) / 2 = 72; a window
        // narrower than the panel gives a negative offset.
        panelX = (this.width - PANEL_W) / 2;
        panelY = (this.height - PANEL_H) / 2;

        // Read initial toggle state from settings and config
        readToggleState();
        // Widgets are rebuilt from settings and dimConfig on every init, so their text shows the
        // last saved or assigned values, not text typed into the widgets they replace.
        createWidgets();
        // Create 3D preview renderer
        previewRenderer = new PortalPreview3DRenderer();

        // Re-apply current state
        this.clearWidgets();
        // saveBtn stays registered on every tab; switchTab clears and re-adds it the same way.
        this.addRenderableWidget(saveBtn);
        // switchTab saves first and then registers the active tab's widgets, so opening the screen
        // also writes the settings to the stack and the server.
        switchTab(activeTab);
    }

    // ═══════════════════════════════════════════════════════════════
    // WIDGET CREATION
    // ═══════════════════════════════════════════════════════════════

    private void createWidgets() {
        // Positions given here are provisional: the render pass moves every widget through LC each
        // frame, so only the widths and initial values matter before the first draw.
        int cx = panelX + CONTENT_X;
        int cy = panelY + CONTENT_Y;
        int fw = CONTENT_W - 4;

        // Portal fields
        nameField = new EditBox(font, cx + 44, cy, fw - 44, 16, Component.literal("Name"));
        nameField.setValue(settings.displayName());
        widthField = new EditBox(font, cx + 4, cy, 40, 16, Component.literal("W"));
        widthField.setValue(String.valueOf(settings.portalWidth()));
        heightField = new EditBox(font, cx + 52, cy, 40, 16, Component.literal("H"));
        heightField.setValue(String.valueOf(settings.portalHeight()));
        rField = new EditBox(font, cx + 48, cy, 34, 16, Component.literal("R"));
        // Channels are split from the packed RGB int: 0x123456 gives R 18, G 52, B 86;
        // colorFromFields packs them back the same way.
        rField.setValue(String.valueOf((settings.portalColor() >> 16) & 0xFF));
        gField = new EditBox(font, cx + 86, cy, 34, 16, Component.literal("G"));
        gField.setValue(String.valueOf((settings.portalColor() >> 8) & 0xFF));
        bField = new EditBox(font, cx + 124, cy, 34, 16, Component.literal("B"));
        bField.setValue(String.valueOf(settings.portalColor() & 0xFF));
        lightField = new EditBox(font, cx + 44, cy, 38, 16, Component.literal("Light"));
        lightField.setValue(String.valueOf(settings.lightLevel()));
        gravityField = new EditBox(font, cx + 100, cy, 38, 16, Component.literal("Grav"));
        gravityField.setValue(String.valueOf(settings.gravityMultiplier()));
        scaleField = new EditBox(font, cx + 158, cy, 38, 16, Component.literal("Scale"));
        scaleField.setValue(String.valueOf(settings.coordinateScale()));
        timeField = new EditBox(font, cx + 188, cy, 34, 16, Component.literal("Time"));
        timeField.setValue(String.valueOf(settings.fixedTime()));
        spawnXField = new EditBox(font, cx + 100, cy, 34, 16, Component.literal("X"));
        spawnXField.setValue(String.valueOf(settings.spawnX()));
        spawnYField = new EditBox(font, cx + 138, cy, 34, 16, Component.literal("Y"));
        spawnYField.setValue(String.valueOf(settings.spawnY()));
        spawnZField = new EditBox(font, cx + 176, cy, 34, 16, Component.literal("Z"));
        spawnZField.setValue(String.valueOf(settings.spawnZ()));
        shareCodeField = new EditBox(font, cx + 4, cy, fw - 80, 16, Component.literal("Code"));
        // A field holds 32 characters unless raised, which would cut the share code.
        shareCodeField.setMaxLength(Integer.MAX_VALUE);
        // The share code is generated from settings when widgets are built and again by refreshAll
        // after a paste, not after later edits.
        shareCodeField.setValue(settings.generateShareCode());
        dimIdField = new EditBox(font, cx + 4, cy, fw - 86, 16, Component.literal("Dim ID"));
        // Lower-cased so the id shown here matches the lower-cased id the Create button sends.
        dimIdField.setValue(settings.targetDimension().toLowerCase());

        // Buttons
        orientationBtn = makeBtn(cx, cy, 120,
                "Orient: " + settings.orientation().name(), this::toggleOrientation);
        // Each dropdown button only opens or closes its list through toggleDD; the chosen value is
        // applied later by applyDropdownSelection.
        frameBtn = makeBtn(cx, cy, fw, "Frame: " + shortName(settings.frameBlock()),
                () -> toggleDD("frame"));
        particleBtn = makeBtn(cx, cy, fw, "Particle: " + shortName(settings.particleType()),
                () -> toggleDD("particle"));
        weatherBtn = makeBtn(cx, cy, fw, "Weather: " + settings.weatherLock(),
                () -> toggleDD("weather"));
        targetBtn = makeBtn(cx, cy, fw, "Target: " + shortName(settings.targetDimension()),
                () -> toggleDD("target"));
        terrainBtn = makeBtn(cx, cy, fw, "Terrain: " + settings.terrainType(),
                () -> toggleDD("terrain"));
        biomeBtn = makeBtn(cx, cy, fw, "Biome: " + shortName(settings.biomeId()),
                () -> toggleDD("biome"));
        // Copies whatever text is in the share field now, including manual edits, not a freshly
        // generated code.
        copyBtn = makeBtn(cx, cy, 36, "Copy", () ->
                minecraft.keyboardHandler.setClipboard(shareCodeField.getValue()));
        pasteBtn = makeBtn(cx, cy, 42, "Paste", () -> {
            // An empty or missing clipboard is ignored, and a null result from fromShareCode
            // leaves everything unchanged.
            String clip = minecraft.keyboardHandler.getClipboard();
            if (clip != null && !clip.isEmpty()) {
                LighterSettings p = LighterSettings.fromShareCode(clip);
                // Assign first, then refresh, because refreshAll reads every value from settings.
                if (p != null) { settings = p; refreshAll(); }
            }
        });
        // Writes the Dimension-tab fields into dimConfig, stamps it with the lower-cased id and
        // sends it as a create request; the id also joins the local list so the Manage tab and the
        // target dropdown show it at once.
        createDimBtn = Button.builder(Component.literal("Create Dimension"), b -> {
            saveDimConfig();
            String dimId = dimIdField.getValue().toLowerCase();
            dimConfig.setId(dimId);
            // Send dimension config to server
            ClientPlayNetworking.send(new ModNetworking.CreateDimensionPayload(dimConfig));
            // Empty ids and ids already listed are not added, so repeated creates of one id keep a
            // single entry.
            if (!dimId.isEmpty() && !knownDimensions.contains(dimId)) {
                knownDimensions.add(dimId);
            }
        }).pos(cx, cy).size(fw, 18).build();

        // Dimension config fields
        dimNameField = new EditBox(font, cx, cy, fw - 44, 16, Component.literal("Name"));
        dimNameField.setValue(dimConfig.getDisplayName());
        seaLevelField = new EditBox(font, cx, cy, 40, 16, Component.literal("Sea"));
        seaLevelField.setValue(String.valueOf(dimConfig.getSeaLevel()));
        fogDensityField = new EditBox(font, cx, cy, 40, 16, Component.literal("Fog"));
        fogDensityField.setValue(String.valueOf(dimConfig.getFogDensity()));
        // Sky RGB
        skyRField = new EditBox(font, cx, cy, 30, 16, Component.literal("R")); skyRField.setValue(String.valueOf((dimConfig.getSkyColor() >> 16) & 0xFF));
        skyGField = new EditBox(font, cx, cy, 30, 16, Component.literal("G")); skyGField.setValue(String.valueOf((dimConfig.getSkyColor() >> 8) & 0xFF));
        skyBField = new EditBox(font, cx, cy, 30, 16, Component.literal("B")); skyBField.setValue(String.valueOf(dimConfig.getSkyColor() & 0xFF));
        // Fog RGB
        fogRField = new EditBox(font, cx, cy, 30, 16, Component.literal("R")); fogRField.setValue(String.valueOf((dimConfig.getFogColor() >> 16) & 0xFF));
        fogGField = new EditBox(font, cx, cy, 30, 16, Component.literal("G")); fogGField.setValue(String.valueOf((dimConfig.getFogColor() >> 8) & 0xFF));
        fogBField = new EditBox(font, cx, cy, 30, 16, Component.literal("B")); fogBField.setValue(String.valueOf(dimConfig.getFogColor() & 0xFF));
        // Ambient RGB
        ambRField = new EditBox(font, cx, cy, 30, 16, Component.literal("R")); ambRField.setValue(String.valueOf((dimConfig.getAmbientLightColor() >> 16) & 0xFF));
        ambGField = new EditBox(font, cx, cy, 30, 16, Component.literal("G")); ambGField.setValue(String.valueOf((dimConfig.getAmbientLightColor() >> 8) & 0xFF));
        ambBField = new EditBox(font, cx, cy, 30, 16, Component.literal("B")); ambBField.setValue(String.valueOf(dimConfig.getAmbientLightColor() & 0xFF));
        // Cloud RGB
        cloudRField = new EditBox(font, cx, cy, 30, 16, Component.literal("R")); cloudRField.setValue(String.valueOf((dimConfig.getCloudColor() >> 16) & 0xFF));
        cloudGField = new EditBox(font, cx, cy, 30, 16, Component.literal("G")); cloudGField.setValue(String.valueOf((dimConfig.getCloudColor() >> 8) & 0xFF));
        cloudBField = new EditBox(font, cx, cy, 30, 16, Component.literal("B")); cloudBField.setValue(String.valueOf(dimConfig.getCloudColor() & 0xFF));
        surfaceBlockBtn = makeBtn(cx, cy, fw, "Surface: " + shortName(dimConfig.getSurfaceBlock()),
                () -> toggleDD("surface"));
        undergroundBlockBtn = makeBtn(cx, cy, fw, "Under: " + shortName(dimConfig.getUndergroundBlock()),
                () -> toggleDD("underground"));
        fluidBlockBtn = makeBtn(cx, cy, fw, "Fluid: " + shortName(dimConfig.getFluidBlock()),
                () -> toggleDD("fluid"));
        formulaField = new EditBox(font, cx, cy, fw, 16, Component.literal("Formula"));
        // Raised like the share field's limit, since several presets are longer than the default
        // length.
        formulaField.setMaxLength(Integer.MAX_VALUE);
        // A config without a formula gets a rolling-hills expression so the preview has something
        // to draw.
        formulaField.setValue(dimConfig.getFormula() != null ? dimConfig.getFormula() : "sin(x/10)*cos(z/10)*20 + 50");
        presetBtn = Button.builder(Component.literal("Presets"), b -> {
            // Wraps with modulo: after index 17 the next click returns to 0.
            presetIndex = (presetIndex + 1) % FORMULA_PRESETS.length;
            String[] p = FORMULA_PRESETS[presetIndex];
            // A preset goes into dimConfig at once, clears any error and re-centres the 3D slice
            // on sea level.
            formulaField.setValue(p[2]); dimConfig.setFormula(p[2]); formulaError = null; formulaSliceY = dimConfig.getSeaLevel();
            String lbl = p[0]+":"+p[1];
            // Labels over 18 characters are cut to 16 plus two dots: Themed:Nether Caverns becomes
            // Themed:Nether Ca..
            presetBtn.setMessage(Component.literal(lbl.length()>18 ? lbl.substring(0,16)+".." : lbl));
        }).pos(cx, cy).size(54, 16).build();
        caveDensityField = new EditBox(font, cx, cy, 42, 16, Component.literal("CaveD"));
        // Locale.ROOT keeps a dot as the decimal separator so the text parses back with
        // Float.parseFloat; 0.1 shows as 0.10.
        caveDensityField.setValue(String.format(Locale.ROOT, "%.2f", dimConfig.getCaveDensity()));

        // A 1x1 off-screen button with an empty action; the visible Save button is drawn and
        // hit-tested by hand.
        saveBtn = Button.builder(Component.literal(""), b -> {}).pos(-100, -100).size(1, 1).build();
    }

    /**
     * Every button built here is 16 pixels high; position and width are overwritten by the layout
     * pass.
     */
    private Button makeBtn(int bx, int by, int bw, String text, Runnable onClick) {
        return Button.builder(Component.literal(text), b -> onClick.run()).pos(bx, by).size(bw, 16).build();
    }

    private void toggleDD(String id) {
        // Clicking the button of the open list closes it, clicking any other id switches to that
        // list, and either way the list scroll restarts at the top.
        openDropdown = openDropdown != null && openDropdown.equals(id) ? null : id;
        ddScroll = 0;
    }

    private void toggleOrientation() {
        // Flips VERTICAL to HORIZONTAL; any value other than VERTICAL becomes VERTICAL.
        settings = settings.withOrientation(settings.orientation() == LighterSettings.Orientation.VERTICAL
                ? LighterSettings.Orientation.HORIZONTAL : LighterSettings.Orientation.VERTICAL);
        orientationBtn.setMessage(Component.literal("Orient: " + settings.orientation().name()));
    }

    private void switchTab(int tab) {
        // Saving comes first so the values typed on the old tab are written before its widgets are
        // removed.
        saveSettings();
        activeTab = tab;
        openDropdown = null;
        // Both the card scroll and the Manage list scroll restart at the top of the new tab.
        scrollOffset = 0; manageScrollOffset = 0;
        this.clearWidgets();
        this.addRenderableWidget(saveBtn);

        // Tab 2 registers no content widgets, so on the Manage tab only saveBtn and the hand-drawn
        // controls take clicks; contentInnerH keeps its previous value there.
        if (tab == 0) { contentInnerH = 308; addPortalWidgets(); }
        else if (tab == 1) { contentInnerH = 792; addDimWidgets(); }
    }

    /**
     * Registration decides which widgets receive input on tab 0; where they sit is decided later
     * by renderPortalContent.
     */
    private void addPortalWidgets() {
        this.addRenderableWidget(nameField);
        this.addRenderableWidget(frameBtn);
        this.addRenderableWidget(widthField);
        this.addRenderableWidget(heightField);
        this.addRenderableWidget(orientationBtn);
        this.addRenderableWidget(rField);
        this.addRenderableWidget(gField);
        this.addRenderableWidget(bField);
        this.addRenderableWidget(particleBtn);
        this.addRenderableWidget(weatherBtn);
        this.addRenderableWidget(targetBtn);
        this.addRenderableWidget(spawnXField);
        this.addRenderableWidget(spawnYField);
        this.addRenderableWidget(spawnZField);
        this.addRenderableWidget(shareCodeField);
        this.addRenderableWidget(copyBtn);
        this.addRenderableWidget(pasteBtn);
    }

    /**
     * weatherBtn is registered on both tabs and laid out by whichever tab is active.
     */
    private void addDimWidgets() {
        this.addRenderableWidget(dimIdField);
        this.addRenderableWidget(dimNameField);
        this.addRenderableWidget(terrainBtn);
        this.addRenderableWidget(seaLevelField);
        this.addRenderableWidget(surfaceBlockBtn);
        this.addRenderableWidget(undergroundBlockBtn);
        this.addRenderableWidget(fluidBlockBtn);
        this.addRenderableWidget(formulaField);
        this.addRenderableWidget(presetBtn);
        this.addRenderableWidget(biomeBtn);
        this.addRenderableWidget(skyRField); this.addRenderableWidget(skyGField); this.addRenderableWidget(skyBField);
        this.addRenderableWidget(fogRField); this.addRenderableWidget(fogGField); this.addRenderableWidget(fogBField);
        this.addRenderableWidget(fogDensityField);
        this.addRenderableWidget(ambRField); this.addRenderableWidget(ambGField); this.addRenderableWidget(ambBField);
        this.addRenderableWidget(cloudRField); this.addRenderableWidget(cloudGField); this.addRenderableWidget(cloudBField);
        this.addRenderableWidget(caveDensityField);
        this.addRenderableWidget(weatherBtn);
        this.addRenderableWidget(gravityField);
        this.addRenderableWidget(scaleField);
        this.addRenderableWidget(lightField);
        this.addRenderableWidget(timeField);
        this.addRenderableWidget(createDimBtn);
    }

    // ═══════════════════════════════════════════════════════════════
    // LAYOUT CONTEXT
    // ═══════════════════════════════════════════════════════════════

    private class LC {
        /**
         * Row cursor for the layout pass: x and w fix the column, y moves down as rows are placed.
         */
        int y, x, w;
        LC(int x, int y, int w) { this.x = x; this.y = y; this.w = w; }
        /**
         * Returns this so a row can end with a chained call.
         */
        LC nr() { y += ROW; return this; }
        /**
         * The x offset is relative to the card's left edge, and the width set at creation is
         * overwritten.
         */
        void pos(EditBox e, int ex, int ew) { e.setX(x + ex); e.setY(y); e.setWidth(ew); }
        void pos(Button b, int bx, int bw) { b.setX(x + bx); b.setY(y); b.setWidth(bw); }
        /**
         * Hiding moves a widget to y = -200, off the screen, so it stays registered but cannot be
         * seen or clicked; x and width are left alone.
         */
        void hide(EditBox e) { e.setY(-200); }
        void hide(Button b) { b.setY(-200); }
    }

    // ═══════════════════════════════════════════════════════════════
    // RENDERING
    // ═══════════════════════════════════════════════════════════════

    @Override
    public void extractRenderState(GuiGraphicsExtractor ex, int mx, int my, float delta) {
        // Keep dimConfig colors in sync with the color fields
        if (activeTab == 1) syncDimConfigColors();
        // Draw order matters: background, sidebar and card come first, super draws the widgets,
        // and swatches, dropdown, colour picker and the Manage tab come after so they cover the
        // widgets.
        Font f = minecraft.font;
        int px = panelX, py = panelY;

        // Dark overlay
        ex.fill(0, 0, this.width, this.height, 0xCC060610);

        // Border
        ex.fill(px - 1, py - 1, px + PANEL_W + 1, py + PANEL_H + 1, BLUE_DARK);

        // Panel
        ex.fill(px, py, px + PANEL_W, py + PANEL_H, BG_DARK);
        ex.fill(px + 1, py + 1, px + PANEL_W - 1, py + PANEL_H - 1, BG_PANEL);

        // Header bar
        ex.fill(px, py, px + PANEL_W, py + 24, 0xDD0C0C1A);
        ex.fill(px, py + 23, px + PANEL_W, py + 24, BLUE_DIM);
        ex.text(f, "Portal & Dimension Editor", px + 12, py + 5, TEXT_1);

        // ── Sidebar ──
        int sx = px + SIDEBAR_X, sy = py + SIDEBAR_Y + 24;
        // Three 46-pixel tabs with 3-pixel gaps: 3 * 46 + 9 = 147.
        int sh = TAB_H * 3 + 3 * 3;
        ex.fill(sx - 2, sy - 2, sx + SIDEBAR_W + 2, sy + sh + 2, BG_SIDEBAR);

        // Tab tops are sy, sy + 49 and sy + 98; mouseClicked hits them with the same 49-pixel
        // step.
        renderSidebarTab(ex, f, sx, sy, 0, "P", "Portal");
        renderSidebarTab(ex, f, sx, sy + TAB_H + 3, 1, "D", "Dimens");
        renderSidebarTab(ex, f, sx, sy + TAB_H * 2 + 6, 2, "M", "Manage");

        // ── Settings content ──
        int clx = px + CONTENT_X, cly = py + CONTENT_Y + 24;
        int clw = CONTENT_W, clh = CONTENT_H - 24;
        ex.fill(clx - 1, cly - 1, clx + clw + 1, cly + clh + 1, BORDER);
        ex.fill(clx, cly, clx + clw, cly + clh, BG_CARD);

        // With the 292-pixel card, the Dimension tab's 792 gives maxScroll 500 and the Portal
        // tab's 308 gives 16.
        int maxScroll = Math.max(0, contentInnerH - clh);
        if (scrollOffset > maxScroll) scrollOffset = maxScroll;
        if (scrollOffset < 0) scrollOffset = 0;

        // Content starts 4 pixels inside the card and moves up by the scroll offset; widgets
        // follow because they are repositioned on this y every frame.
        int ry = cly + 4 - scrollOffset;
        // togCount is rebuilt every frame as the highest toggle id drawn plus one, and the rects of
        // toggles not drawn this frame are cleared. The manage tab draws no toggles, so none of
        // them can be clicked there.
        togCount = 0; Arrays.fill(togW, 0);
        // Tab 2 draws no content here; renderManageTab fills the same card later.
        if (activeTab == 0) renderPortalContent(ex, f, clx, ry, clw, mx, my);
        else if (activeTab == 1) renderDimensionContent(ex, f, clx, ry, clw, mx, my);

        // Scrollbar
        if (maxScroll > 0) {
            int sbX = clx + clw + 1;
            // Thumb length is the visible share of the content, at least 20: for the Dimension tab
            // 292 * 292 / 792 ≈ 107.7 pixels.
            float thumbH = Math.max(20, (float)clh * clh / contentInnerH);
            float thumbY = cly + (clh - thumbH) * ((float)scrollOffset / maxScroll);
            ex.fill(sbX, cly, sbX + 4, cly + clh, 0xFF101020);
            ex.fill(sbX + 1, (int)thumbY, sbX + 3, (int)(thumbY + thumbH), 0xFF5555AA);
        }

        // ── Preview panel ──
        int pvx = px + PREVIEW_X, pvy = py + CONTENT_Y + 24;
        ex.fill(pvx - 1, pvy - 1, pvx + PREVIEW_W + 1, pvy + clh + 1, BORDER);
        ex.fill(pvx, pvy, pvx + PREVIEW_W, pvy + clh, BG_CARD);

        // Portal preview
        int ppTop = pvy + 4;
        ex.fill(pvx + 2, ppTop, pvx + PREVIEW_W - 2, ppTop + 14, BG_CARD_HD);
        ex.text(f, "Portal Preview", pvx + 6, ppTop + 2, TEXT_ACC);
        // With clh 292, 292 / 2 - 20 = 126, so the portal preview is capped at 86 pixels high.
        int ppH = Math.min(86, (clh / 2 - 20));
        {
            // The preview uses the fields as typed rather than the saved settings, so size and
            // colour changes show before saving.
            var live = livePreviewSettings();
            if (previewRenderer != null) previewRenderer.render(ex, pvx + 6, ppTop + 16, 148, ppH - 4, live, delta);

            int infoY = ppTop + 16 + ppH - 2;
        ex.text(f, live.portalWidth() + "x" + live.portalHeight(), pvx + 6, infoY, TEXT_1);
        ex.text(f, shortName(live.frameBlock()), pvx + 6, infoY + 12, TEXT_2);
        ex.text(f, shortName(live.targetDimension()), pvx + 6, infoY + 24, TEXT_DIM);
        }

        // Terrain preview (MATH only)
        int fpTop = ppTop + 16 + ppH - 2 + 32;
        ex.fill(pvx + 2, fpTop, pvx + PREVIEW_W - 2, fpTop + 14, BG_CARD_HD);
        ex.text(f, "Terrain Preview", pvx + 6, fpTop + 2, TEXT_ACC);
        // With the default layout the terrain area gets 150 pixels: its box starts 136 pixels
        // below the preview top and 6 are left at the bottom.
        int fpH = (pvy + clh) - fpTop - 6;
        // The terrain preview appears only on the Dimension tab, for MATH terrain, while the last
        // compiled formula had no error.
        if (activeTab == 1 && "MATH".equals(dimConfig.getTerrainType()) && formulaError == null) {
            renderFormulaPreview(ex, pvx + 4, fpTop + 16, PREVIEW_W - 8, fpH - 8);
        }

        // Save button (bottom-right)
        int saveX = px + PANEL_W - 68, saveY = py + PANEL_H - 22;
        // Must match the hit box in mouseClicked: 56 by 16 pixels, 68 from the panel's right edge
        // and 22 from its bottom.
        boolean saveHov = mx >= saveX && mx <= saveX + 56 && my >= saveY && my <= saveY + 16;
        ex.fill(saveX, saveY, saveX + 56, saveY + 16, saveHov ? BLUE : BLUE_DIM);
        ex.text(f, "Save", saveX + (56 - f.width("Save")) / 2, saveY + 3, TEXT_1);

        // Everything drawn after this call lies above the vanilla widgets.
        super.extractRenderState(ex, mx, my, delta);

        // ── Portal color swatch (custom rendering) ──
        if (activeTab == 0 && colorSwatchX > 0) {
            String rv = rField.getValue(), gv = gField.getValue(), bv = bField.getValue();
            int sc;
            // While any channel field is empty the swatch shows the stored portal colour instead
            // of treating the blank as 0.
            if (rv.isEmpty() || gv.isEmpty() || bv.isEmpty()) sc = 0xFF000000 | (settings.portalColor() & 0x00FFFFFF);
            else try { sc = 0xFF000000 | (colorFromFields(rField, gField, bField) & 0x00FFFFFF); } catch (Exception e) { sc = 0xFF000000 | (settings.portalColor() & 0x00FFFFFF); }
            // The border goes first, so the swatch is drawn on top of it.
            ex.fill(colorSwatchX - 1, colorSwatchY - 1, colorSwatchX + 15, colorSwatchY + 13, BORDER);
            ex.fill(colorSwatchX, colorSwatchY, colorSwatchX + 14, colorSwatchY + 12, sc);
            if (mx >= colorSwatchX && mx <= colorSwatchX + 14 && my >= colorSwatchY && my <= colorSwatchY + 12)
                ex.fill(colorSwatchX, colorSwatchY, colorSwatchX + 14, colorSwatchY + 12, 0x44FFFFFF);
        } else if (activeTab == 1) {
            // Each laid-out dimension swatch shows the colour currently typed into its three
            // fields and gets a white border under the mouse.
            for (int di = 0; di < 4; di++) {
                if (dimSwatchX[di] > 0) {
                    EditBox[] flds = switch(di) { case 0->new EditBox[]{skyRField,skyGField,skyBField}; case 1->new EditBox[]{fogRField,fogGField,fogBField}; case 2->new EditBox[]{ambRField,ambGField,ambBField}; default->new EditBox[]{cloudRField,cloudGField,cloudBField}; };
                    int dc = colorFromFields(flds[0],flds[1],flds[2]);
                    boolean hov = mx>=dimSwatchX[di]&&mx<=dimSwatchX[di]+12&&my>=dimSwatchY[di]&&my<=dimSwatchY[di]+10;
                    ex.fill(dimSwatchX[di]-1, dimSwatchY[di]-1, dimSwatchX[di]+13, dimSwatchY[di]+11, hov?0xFFFFFFFF:BORDER);
                    ex.fill(dimSwatchX[di], dimSwatchY[di], dimSwatchX[di]+12, dimSwatchY[di]+10, 0xFF000000|(dc&0xFFFFFF));
                }
            }
        }
        // The open list is drawn after the swatches so it covers the rows below its button.
        renderDropdown(ex, f, mx, my);
        if ("color".equals(openDropdown)) renderColorPicker(ex, f, mx, my);
        // Drawn last so the list fills the content card; no tab content is drawn in that card on
        // tab 2.
        if (activeTab == 2) renderManageTab(ex, f, mx, my);
    }

    private void renderSidebarTab(GuiGraphicsExtractor ex, Font f, int sx, int sy, int tab, String icon, String label) {
        // The active tab gets a lighter fill, a 3-pixel blue stripe and brighter text; icon and
        // label are centred on the 56-pixel tab width.
        boolean on = activeTab == tab;
        ex.fill(sx, sy, sx + SIDEBAR_W, sy + TAB_H, on ? 0xFF1A2A3A : 0xFF0C0C14);
        if (on) ex.fill(sx, sy, sx + 3, sy + TAB_H, BLUE);
        ex.text(f, icon, sx + (SIDEBAR_W - f.width(icon)) / 2, sy + 8, on ? TEXT_1 : TEXT_2);
        ex.text(f, label, sx + (SIDEBAR_W - f.width(label)) / 2, sy + 26, on ? TEXT_ACC : TEXT_DIM);
    }

    // ── Portal content ──
    private int renderPortalContent(GuiGraphicsExtractor ex, Font f, int cx, int y, int cw, int mx, int my) {
        // Each row prints its label, moves that row's widgets onto the cursor through LC and steps
        // down; each section starts with a 12-pixel header.
        LC l = new LC(cx, y, cw);

        renderPortalSecHeader(ex, f, l, "BASIC");
        ex.text(f, "Name", l.x+2, l.y+3, TEXT_2); l.pos(nameField, 44, l.w-46); l.nr();
        ex.text(f, "Frame", l.x+2, l.y+3, TEXT_2); l.pos(frameBtn, 44, l.w-46); l.nr();
        ex.text(f, "Size", l.x+2, l.y+3, TEXT_2);
        l.pos(widthField, 44, 42); l.pos(heightField, 90, 42);
        // The orientation button takes what is left of the row, at most 118 pixels: with the
        // 248-pixel card that is min(118, 108) = 108.
        l.pos(orientationBtn, 138, Math.min(118, l.w-140)); l.nr();

        renderPortalSecHeader(ex, f, l, "VISUAL");
        ex.text(f, "Color", l.x+2, l.y+3, TEXT_2);
        // The swatch sits between the label and the R field; its position feeds the custom swatch
        // drawing and its click test.
        colorSwatchX = l.x + 44; colorSwatchY = l.y + 2;
        l.pos(rField, 62, 34); l.pos(gField, 100, 34); l.pos(bField, 138, 34); l.nr();
        ex.text(f, "Particle", l.x+2, l.y+3, TEXT_2); l.pos(particleBtn, 52, l.w-54); l.nr();

        renderPortalSecHeader(ex, f, l, "RULES");
        ex.text(f, "Target", l.x+2, l.y+3, TEXT_2); l.pos(targetBtn, 48, l.w-50); l.nr();
        ex.text(f, "Weather", l.x+2, l.y+3, TEXT_2); l.pos(weatherBtn, 56, l.w-58); l.nr();

        ex.text(f, "Rules", l.x+2, l.y+3, TEXT_2);
        // Toggle ids 0-2 are shared with the Dimension tab's rules row, so both tabs flip the same
        // three booleans.
        renderToggle(ex,f,l.x+44,l.y, 66,"Day: "+onOff(tDayNight),tDayNight,mx,my,0);
        renderToggle(ex,f,l.x+114,l.y,52,"Mob: "+onOff(tMobs),tMobs,mx,my,1);
        renderToggle(ex,f,l.x+170,l.y,66,"Snd: "+onOff(tSounds),tSounds,mx,my,2);
        l.nr();

        renderPortalSecHeader(ex, f, l, "SPAWN");
        ex.text(f, "Custom", l.x + 2, l.y + 3, TEXT_2);
        // Id 17 is the custom-spawn toggle; the X, Y and Z fields beside it are saved whether it
        // is on or off.
        renderToggle(ex, f, l.x + 50, l.y, 56, "Custom: " + onOff(tCustomSpawn), tCustomSpawn, mx, my, 17);
        ex.text(f, "X", l.x + 112, l.y + 3, TEXT_2);
        l.pos(spawnXField, 122, 36);
        ex.text(f, "Y", l.x + 162, l.y + 3, TEXT_2);
        l.pos(spawnYField, 172, 36);
        ex.text(f, "Z", l.x + 212, l.y + 3, TEXT_2);
        l.pos(spawnZField, 222, 36);
        l.nr();
        renderPortalSecHeader(ex, f, l, "SHARE");
        ex.text(f, "Code", l.x+2, l.y+3, TEXT_2);
        // Copy and Paste are pinned to the right edge and the code field takes the remaining 122
        // pixels of the 248-pixel card.
        l.pos(shareCodeField, 44, l.w-126); l.pos(copyBtn, l.w-80, 36); l.pos(pasteBtn, l.w-42, 42);
        l.nr();

        ex.fill(l.x, l.y, l.x+l.w, l.y+1, BLUE_DIM);
        ex.text(f, "Right-click lighter on a valid frame to bind", l.x+4, l.y+5, TEXT_DIM);
        // Returns the y just past the last row; the scroll limit uses the fixed contentInnerH
        // instead.
        return l.y;
    }

    /**
     * Top y of each of the four dimension section headers in the last frame, used by mouseClicked
     * to collapse or expand them; 0 means never drawn.
     */
    private int[] secY = new int[4];

    // ── Dimension content ──
    private static final int MAX_TOGGLES = 40;
    /**
     * Toggle hit rectangles indexed by toggle id, not by draw order; ids of 40 and above are not
     * stored and so cannot be clicked.
     */
    private final int[] togX = new int[MAX_TOGGLES];
    private final int[] togY = new int[MAX_TOGGLES];
    private final int[] togW = new int[MAX_TOGGLES];
    private final int[] togH = new int[MAX_TOGGLES];
    private final boolean[] togIs = new boolean[MAX_TOGGLES];
    /**
     * One more than the highest toggle id drawn this frame; bounds the hit-test loop.
     */
    private int togCount;

    private int renderDimensionContent(GuiGraphicsExtractor ex, Font f, int cx, int y, int cw, int mx, int my) {
        // Four collapsible sections follow one pattern: draw the header, remember its y, then
        // either lay out the section's widgets or hide them so they take no input while collapsed.
        LC l = new LC(cx, y, cw);
        // Terrain type decides whether the formula, preset, caves, smooth and history rows appear.
        boolean math = "MATH".equals(dimConfig.getTerrainType());
        // Chips not drawn this frame (terrain not MATH or its section closed) take no clicks.
        for (double[] r : formulaHistoryRects) r[0] = -1;

        // ═══ IDENTITY ═══
        renderSecHeader(ex, f, l.x, l.y, l.w, 0, "IDENTITY"); secY[0] = l.y; l.y += 16;
        // A section is a 16-pixel header followed by its rows; a 2-pixel gap follows each section.
        if (dimSectionOpen[0]) {
            ex.text(f, "ID", l.x+2, l.y+3, TEXT_2); l.pos(dimIdField, 28, l.w-30); l.nr();
            ex.text(f, "Name", l.x+2, l.y+3, TEXT_2); l.pos(dimNameField, 40, l.w-42); l.nr();
        } else { l.hide(dimIdField); l.hide(dimNameField); }
        l.y += 2;

        // ═══ TERRAIN ═══
        renderSecHeader(ex, f, l.x, l.y, l.w, 1, "TERRAIN"); secY[1] = l.y; l.y += 16;
        // A closed TERRAIN section hides all of its widgets, the formula ones included, so none
        // stays clickable at an old position.
        if (dimSectionOpen[1]) {
            // Row 1: Type
            ex.text(f, "Type", l.x+2, l.y+3, TEXT_2); l.pos(terrainBtn, 38, l.w-40); l.nr();
            // Row 2: Sea Level + Biome (inline)
            ex.text(f, "Sea Lv", l.x+2, l.y+3, TEXT_2); l.pos(seaLevelField, 46, 40);
            ex.text(f, "Biome", l.x+92, l.y+3, TEXT_2); l.pos(biomeBtn, 128, l.w-130); l.nr();
            // Row 3-5: Blocks stacked
            ex.text(f, "Surface", l.x+2, l.y+3, TEXT_2); l.pos(surfaceBlockBtn, 52, l.w-54); l.nr();
            ex.text(f, "Under", l.x+2, l.y+3, TEXT_2); l.pos(undergroundBlockBtn, 52, l.w-54); l.nr();
            ex.text(f, "Fluid", l.x+2, l.y+3, TEXT_2); l.pos(fluidBlockBtn, 52, l.w-54); l.nr();
            // Formula (MATH)
            if (math) {
                // The formula field ends 58 pixels short of the card's right edge so the 54-pixel
                // Presets button fits beside it.
                ex.text(f, "Formula", l.x+2, l.y+3, TEXT_2); l.pos(formulaField, 50, l.w-108); l.pos(presetBtn, l.w-56, 54); l.nr();
                // Error display
                if (!formulaField.getValue().equals(lastFormulaText)) {
                    // Compiling only to check: success clears the error, failure stores a short
                    // message derived from the exception.
                    lastFormulaText = formulaField.getValue();
                    try { MathExpression.compile(lastFormulaText); formulaError = null; } catch (Exception e) { formulaError = friendlyFormulaError(e.getMessage()); }
                    // Any change of formula text re-centres the 3D slice on the current sea level.
                    formulaSliceY = dimConfig.getSeaLevel();
                }
                if (formulaError != null) {
                    // Messages longer than 42 characters show their first 40 plus two dots.
                    ex.text(f, formulaError.length()>42 ? formulaError.substring(0,40)+".." : formulaError, l.x+2, l.y+2, RED);
                    l.nr();
                } else {
                    // The y hint appears when the text contains a y anywhere, including inside a
                    // function name.
                    ex.text(f, "Vars: x,z" + (formulaField.getValue().contains("y")?",y":"") + " | sin,cos,noise...", l.x+2, l.y, TEXT_DIM);
                    l.nr();
                }
                // Caves
                renderToggle(ex,f,l.x+2,l.y,60,"Caves: "+onOff(tCaves),tCaves,mx,my,16);
                // The cave density field sits after the caves toggle and is written to dimConfig
                // only by saveDimConfig.
                ex.text(f, "Dens", l.x+68, l.y+3, TEXT_2); l.pos(caveDensityField, 98, 40); l.nr();
                // Smooth terrain
                renderToggle(ex,f,l.x+2,l.y,86,"Smooth: "+onOff(tSmooth),tSmooth,mx,my,5); l.nr();
                // Formula history
                List<String> history = FormulaHistory.getAll();
                // The history row is skipped entirely while the history list is empty.
                if (!history.isEmpty()) {
                    ex.text(f, "Hist:", l.x+2, l.y+2, TEXT_DIM);
                    // Chips start after the Hist: label and flow left to right with 6-pixel gaps.
                    int hx = l.x + 36, hy = l.y;
                    for (int hi=0; hi<Math.min(history.size(),6); hi++) {
                        String hf = history.get(hi); String lbl = hf.length()>18 ? hf.substring(0,16)+".." : hf;
                        // A chip that would pass the card's right edge, with 8 pixels of margin,
                        // moves 12 pixels down to the card's left edge.
                        if (hx + f.width(lbl) + 8 > l.x + l.w) { hy += 12; hx = l.x + 2; }
                        // The stored rectangle is the label's text width by 10 pixels, starting
                        // one pixel above the drawn text.
                        formulaHistoryRects[hi][0]=hx; formulaHistoryRects[hi][1]=hy; formulaHistoryRects[hi][2]=f.width(lbl); formulaHistoryRects[hi][3]=10;
                        ex.text(f, lbl, hx, hy+1, 0xFFAAAAFF); hx += f.width(lbl)+6;
                    }
                    // Slots past the shown chips are cleared so a shorter history leaves no
                    // clickable chips behind.
                    for(int hi=Math.min(history.size(),6);hi<6;hi++) formulaHistoryRects[hi][0]=-1;
                    l.nr();
                }
            } else { l.hide(formulaField); l.hide(presetBtn); l.hide(caveDensityField); }
            // Ore/Struct
            renderToggle(ex,f,l.x+2,l.y,54,"Ore: "+onOff(tOres),tOres,mx,my,3);
            // Ore and structure toggles show for every terrain type while the section is open.
            renderToggle(ex,f,l.x+60,l.y,68,"Struct: "+onOff(tStructs),tStructs,mx,my,4);
            l.nr();
        } else { l.hide(terrainBtn); l.hide(seaLevelField); l.hide(biomeBtn); l.hide(surfaceBlockBtn); l.hide(undergroundBlockBtn); l.hide(fluidBlockBtn); l.hide(formulaField); l.hide(presetBtn); l.hide(caveDensityField); }
        l.y += 2;

        // ═══ ATMOSPHERE & VISUALS ═══
        renderSecHeader(ex, f, l.x, l.y, l.w, 2, "ATMOSPHERE & VISUALS"); secY[2] = l.y; l.y += 16;
        // Closing this section also zeroes dimSwatchX, so the four swatches are neither drawn nor
        // clickable while it is collapsed.
        if (dimSectionOpen[2]) {
            // Sky
            colorRow(ex,f,l,"Sky",skyRField,skyGField,skyBField,0,mx,my);
            // Fog, then fog density on the following row
            colorRow(ex,f,l,"Fog",fogRField,fogGField,fogBField,1,mx,my);
            // The density field is right-aligned in the card, starting 42 pixels from its right
            // edge.
            ex.text(f,"Dens",l.x+l.w-76,l.y+3,TEXT_2); l.pos(fogDensityField,l.w-42,38); l.nr();
            // Ambient
            colorRow(ex,f,l,"Amb",ambRField,ambGField,ambBField,2,mx,my);
            // Cloud
            colorRow(ex,f,l,"Cloud",cloudRField,cloudGField,cloudBField,3,mx,my);
            // Toggles row
            renderToggle(ex,f,l.x+2,l.y,66,"Ceil: "+onOff(tCeiling),tCeiling,mx,my,6);
            // The ceiling, skylight and ultrawarm toggles reach dimConfig through
            // syncToggleStateToConfig.
            renderToggle(ex,f,l.x+72,l.y,52,"Sky: "+onOff(tSkylight),tSkylight,mx,my,7);
            renderToggle(ex,f,l.x+128,l.y,66,"Warm: "+onOff(tUltrawarm),tUltrawarm,mx,my,8);
            l.nr();
        } else { l.hide(skyRField);l.hide(skyGField);l.hide(skyBField);l.hide(fogRField);l.hide(fogGField);l.hide(fogBField);l.hide(fogDensityField);l.hide(ambRField);l.hide(ambGField);l.hide(ambBField);l.hide(cloudRField);l.hide(cloudGField);l.hide(cloudBField); Arrays.fill(dimSwatchX, 0); }
        l.y += 2;

        // ═══ RULES ═══
        renderSecHeader(ex, f, l.x, l.y, l.w, 3, "RULES"); secY[3] = l.y; l.y += 16;
        // The Time field sits between the day and mob toggles on the first rules row.
        if (dimSectionOpen[3]) {
            // Row 1: toggles
            renderToggle(ex,f,l.x+2,l.y,54,"Day: "+onOff(tDayNight),tDayNight,mx,my,0);
            // Fixed time is clamped to 0..24000 when saved.
            ex.text(f,"Time",l.x+60,l.y+3,TEXT_2); l.pos(timeField,88,36);
            renderToggle(ex,f,l.x+130,l.y,50,"Mob: "+onOff(tMobs),tMobs,mx,my,1);
            renderToggle(ex,f,l.x+184,l.y,54,"Snd: "+onOff(tSounds),tSounds,mx,my,2); l.nr();
            // Weather
            ex.text(f,"Weather",l.x+2,l.y+3,TEXT_2); l.pos(weatherBtn,56,110); l.nr();
            // Gravity, scale and light
            ex.text(f,"Grav",l.x+2,l.y+3,TEXT_2); l.pos(gravityField,36,40);
            ex.text(f,"Scale",l.x+82,l.y+3,TEXT_2); l.pos(scaleField,116,40);
            ex.text(f,"Light",l.x+162,l.y+3,TEXT_2); l.pos(lightField,194,36); l.nr();
            // Player rules
            renderToggle(ex,f,l.x+2,l.y,44,"PvP: "+onOff(tPvp),tPvp,mx,my,9);
            // Ids 9-15 cover the player and spawning rules, which are kept in dimConfig only.
            renderToggle(ex,f,l.x+50,l.y,46,"Fall: "+onOff(tFall),tFall,mx,my,10);
            renderToggle(ex,f,l.x+100,l.y,42,"Fire: "+onOff(tFire),tFire,mx,my,11); l.nr();
            // Respawn, inventory, beds, natural spawning
            renderToggle(ex,f,l.x+2,l.y,56,"Resp: "+onOff(tRespawn),tRespawn,mx,my,12);
            renderToggle(ex,f,l.x+62,l.y,52,"Keep: "+onOff(tKeepInv),tKeepInv,mx,my,13);
            renderToggle(ex,f,l.x+118,l.y,44,"Bed: "+onOff(tBeds),tBeds,mx,my,14);
            renderToggle(ex,f,l.x+166,l.y,52,"Nat: "+onOff(tNatSpawn),tNatSpawn,mx,my,15); l.nr();
        } else { l.hide(timeField);l.hide(weatherBtn);l.hide(gravityField);l.hide(scaleField);l.hide(lightField); }
        l.y += 2;

        // ═══ CREATE (outside sections) ═══
        ex.fill(l.x, l.y, l.x+l.w, l.y+1, BLUE_DIM); l.y += 2;
        // Create Dimension spans the whole card below a separator, after all sections, so its y
        // depends on which sections are open.
        l.pos(createDimBtn, 0, l.w); l.nr(); l.y += 2;

        return l.y;
    }

    /**
     * Portal-tab section headers are a 1-pixel rule and a label filling 12 pixels; unlike the
     * Dimension tab's headers they cannot be collapsed.
     */
    private void renderPortalSecHeader(GuiGraphicsExtractor ex, Font f, LC l, String text) {
        ex.fill(l.x, l.y, l.x+l.w, l.y+1, BLUE_DIM);
        ex.text(f, text, l.x+2, l.y+4, TEXT_ACC);
        l.y += 12;
    }

    // ── Collapsible section ──
    private boolean[] dimSectionOpen = {true, true, true, true};

    /**
     * The header is 14 pixels high, matching the click band in mouseClicked; the left bar colour
     * and the triangle glyph show whether it is open.
     */
    private void renderSecHeader(GuiGraphicsExtractor ex, Font f, int x, int y, int w, int idx, String text) {
        boolean open = dimSectionOpen[idx];
        ex.fill(x, y, x+w, y+14, BG_CARD_HD);
        ex.fill(x, y, x+3, y+14, open ? BLUE : BLUE_DIM);
        ex.text(f, (open?"\u25BC ":"\u25B6 ") + text, x+8, y+2, open ? TEXT_ACC : TEXT_2);
    }

    /**
     * Lays out a colour label, its swatch and three 34-pixel channel fields on one row, then
     * advances the cursor.
     */
    private void colorRow(GuiGraphicsExtractor ex, Font f, LC l, String label, EditBox r, EditBox g, EditBox b, int dimColorIdx, int mx, int my) {
        ex.text(f, label, l.x+2, l.y+3, TEXT_2);
        // Out-of-range indices place no swatch; the callers here pass 0..3.
        if (dimColorIdx >= 0 && dimColorIdx < 4) { dimSwatchX[dimColorIdx] = l.x + 38; dimSwatchY[dimColorIdx] = l.y + 3; }
        l.pos(r, 56, 34); l.pos(g, 94, 34); l.pos(b, 132, 34); l.nr();
    }

    private void renderToggle(GuiGraphicsExtractor ex, Font f, int x, int y, int w, String text, boolean on, int mx, int my, int tid) {
        // The hover test uses the same 18-pixel height that is stored for clicks.
        boolean hov = mx>=x && mx<=x+w && my>=y && my<=y+ROW_H-2;
        // Four looks: on and hovered, on, off and hovered, off.
        int bg = on ? (hov ? BLUE : BLUE_GLOW) : (hov ? BG_BTN_HOV : BG_BTN);
        ex.fill(x, y, x+w, y+ROW_H-2, bg);
        if (on) ex.fill(x, y, x+2, y+ROW_H-2, BLUE);
        int tw = f.width(text); ex.text(f, text, x+(w-tw)/2, y+3, on?TEXT_1:TEXT_2);
        // Store toggle rect
        if (tid >= 0 && tid < MAX_TOGGLES) {
            // The rectangle is recorded where it was drawn this frame, so clicks follow scrolling
            // and collapsing.
            togX[tid]=x; togY[tid]=y; togW[tid]=w; togH[tid]=ROW_H-2;
            if (tid >= togCount) togCount = tid + 1;
        }
    }

    /**
     * The first stored rect that contains the point wins. The flipped value is pushed into
     * settings and dimConfig at once, but it reaches the item stack only when saveSettings runs.
     * Slots whose width is 0 were not drawn in the last frame and are skipped.
     */
    private boolean handleToggleClick(double mx, double my) {
        for (int i = 0; i < togCount; i++) {
            if (togW[i] > 0 && mx >= togX[i] && mx <= togX[i]+togW[i] && my >= togY[i] && my <= togY[i]+togH[i]) {
                // Read, invert and write go through the id switches below; ids without a case read
                // as false and are ignored when written.
                setToggleState(i, !getToggleState(i));
                syncToggleStateToConfig();
                return true;
            }
        }
        return false;
    }

    // ═══════════════════════════════════════════════════════════════
    // MATH FORMULA PREVIEW
    // ═══════════════════════════════════════════════════════════════

    private int formulaSliceY;

    /**
     * Samples the formula on a 40 by 40 grid, normalises the values between their own minimum and
     * maximum, and paints a heightmap or, for formulas with neither z nor y, a line graph; a
     * legend, the sea level and the slice arrows follow.
     */
    private void renderFormulaPreview(GuiGraphicsExtractor ex, int px, int py, int availW, int availH) {
        String formulaText = formulaField.getValue();
        // Blank text draws nothing below the header the caller already drew.
        if (formulaText.isBlank()) return;

        MathExpression.CompiledExpression expr;
        // A formula that does not compile also leaves the box empty.
        try { expr = MathExpression.compile(formulaText); } catch (Exception e) { return; }

        boolean is3D = expr.is3D();
        // hasZ is a plain text test, so any z in the text, even inside a name, selects the
        // heightmap.
        boolean hasZ = formulaText.contains("z");

        // The square box takes the smaller of the width minus 30 for the legend and the height
        // minus 16 for the labels: with the default layout min(122, 126) = 122.
        int size = Math.min(availW - 30, availH - 16);
        if (size < 32) return;

        // Samples are 1.8 blocks apart around the origin: sx 0 gives x = (0 - 20) * 1.8 = -36 and
        // sx 39 gives 34.2, about 70 blocks per side.
        int samples = 40;
        double scale = 1.8;
        double[][] heights = new double[samples][samples];

        // Sample the formula
        double minH = Double.MAX_VALUE, maxH = -Double.MAX_VALUE;
        boolean hasNaN = false;
        for (int sx = 0; sx < samples; sx++) {
            for (int sz = 0; sz < samples; sz++) {
                double wx = (sx - samples/2.0) * scale;
                double wz = (sz - samples/2.0) * scale;
                double h;
                if (is3D) {
                    // 3D formulas are evaluated on one horizontal slice at formulaSliceY, which
                    // the arrow buttons move.
                    h = expr.eval3d(wx, formulaSliceY, wz);
                } else {
                    h = expr.eval(wx, wz);
                }
                // Non-finite samples count as 0 and set a warning flag, so one NaN cannot poison
                // the minimum and maximum.
                if (!Double.isFinite(h)) { h = 0; hasNaN = true; }
                heights[sx][sz] = h;
                if (h < minH) minH = h;
                if (h > maxH) maxH = h;
            }
        }

        double range = maxH - minH;
        // A range below 1 is widened to 1: the flat preset 64 gives min = max = 64, every t = 0,
        // and the whole map in the lowest colour.
        if (range < 1) range = 1;

        // Each sample covers size / 40 pixels, 3 at size 122, so the map fills 120 pixels of the
        // box.
        int cellSize = Math.max(1, size / samples);

        // Background
        ex.fill(px - 1, py - 1, px + size + 1, py + size + 1, BORDER);
        ex.fill(px, py, px + size, py + size, 0xFF000000);

        // 1D formula (no z): draw line graph
        if (!hasZ && !is3D) {
            // The line graph redraws its own background and uses only the middle row of samples.
            renderLineGraph(ex, px, py, size, heights, samples);
        } else {
            // 2D/3D formula: draw heightmap
            for (int sx = 0; sx < samples; sx++) {
                for (int sz = 0; sz < samples; sz++) {
                    // t maps minH to 0 and maxH to 1; the clamp guards rounding at the ends.
                    double t = (heights[sx][sz] - minH) / range;
                    t = Math.clamp(t, 0.0, 1.0);
                    int c = heightToColor(t);
                    int cx = px + sx * cellSize, cy = py + sz * cellSize;
                    ex.fill(cx, cy, cx + cellSize, cy + cellSize, c);
                }
            }
            double sea = dimConfig.getSeaLevel();
            // The sea line is drawn only when sea level lies inside the sampled range.
            if (sea >= minH && sea <= maxH) {
                double seaT = (sea - minH) / range;
                // Higher values sit nearer the top: with min 30, max 90 and sea 63, seaT is 0.55
                // and the line lies 0.45 * 122 ≈ 54 pixels below the top.
                int seaY = py + (int)((1.0 - seaT) * size);
                if (seaY > py && seaY < py + size) {
                    // A dashed, half-transparent white line: 2-pixel segments every 3 pixels.
                    for (int dx = px; dx < px + size; dx += 3)
                        ex.fill(dx, seaY, Math.min(dx + 2, px + size), seaY + 1, 0x88FFFFFF);
                }
            }
        }

        // Color legend
        int legX = px + size + 3;
        // The legend is a 4-pixel strip whose top row is t = 1 and whose bottom row approaches 0,
        // matching the map's colours.
        for (int i = 0; i < size; i++) {
            double t = 1.0 - (double)i / size;
            int c = heightToColor(t);
            ex.fill(legX, py + i, legX + 4, py + i + 1, c);
        }

        Font f = minecraft.font;
        // The labels show the sampled extremes rounded to whole numbers, formatted in the default
        // locale.
        ex.text(f, String.format("%.0f", maxH), legX + 5, py, TEXT_DIM);
        ex.text(f, String.format("%.0f", minH), legX + 5, py + size - 8, TEXT_DIM);
        // The sea label is clamped into the box so it stays between the top and bottom label
        // positions.
        if (dimConfig.getSeaLevel() >= minH && dimConfig.getSeaLevel() <= maxH) {
            double seaT = (dimConfig.getSeaLevel() - minH) / range;
            int seaLabelY = py + (int)((1.0 - seaT) * size) - 4;
            ex.text(f, "sea:" + dimConfig.getSeaLevel(), legX + 5, Math.clamp(seaLabelY, py, py + size - 8), 0xFF88AACC);
        }

        String label = is3D ? "3D slice Y=" + formulaSliceY : "2D height";
        ex.text(f, label, px + 2, py + size + 2, TEXT_DIM);
        // Adjust buttons for 3D, on the header bar above the box: below it the Save button covers them.
        int adjY = py - 12;
        boolean upHov=false,dnHov=false;
        // The up arrow raises the slice and the down arrow lowers it, 8 blocks per click, handled
        // in mouseClicked.
        if (is3D) {
            ex.fill(px+size-30,adjY,px+size-16,adjY+8,upHov?BLUE:BG_BTN); ex.text(f,"\u25B2",px+size-28,adjY+0,TEXT_2);
            ex.fill(px+size-14,adjY,px+size,adjY+8,dnHov?BLUE:BG_BTN); ex.text(f,"\u25BC",px+size-12,adjY+0,TEXT_2);
        }
        // Axis hints: X runs along the bottom edge and Z up the left edge, matching sx across and
        // sz down the heightmap.
        ex.text(f, "X\u2192", px + size/2 - 4, py+size+2, TEXT_DIM);
        ex.text(f, "\u2191Z", px - 2, py+size/2-6, TEXT_DIM);

        if (hasNaN) ex.text(f, "\u26a0 NaN/inf in range", px + 2, py + 1, RED);
    }

    /** Draw a colored line for 1D formulas. */
    private void renderLineGraph(GuiGraphicsExtractor ex, int px, int py, int size, double[][] heights, int samples) {
        // Plots height against x along the middle sample row (z index 20, so z = 0), scaled to
        // that row's own minimum and maximum.
        ex.fill(px, py, px + size, py + size, 0xFF000000);
        // Grid lines
        ex.fill(px, py, px + 1, py + size, 0xFF333345); // Y axis
        ex.fill(px, py + size/2, px + size, py + size/2 + 1, 0xFF333345); // center line

        double minH = Double.MAX_VALUE, maxH = -Double.MAX_VALUE;
        for (int sx = 0; sx < samples; sx++) {
            double h = heights[sx][samples/2];
            if (Double.isFinite(h)) { if (h < minH) minH = h; if (h > maxH) maxH = h; }
        }
        // A flat row gets a range of 1 so the division below stays finite and the line sits at the
        // bottom.
        if (maxH - minH < 1) { maxH = minH + 1; }
        double range = maxH - minH;

        // Draw line
        for (int sx = 0; sx < samples - 1; sx++) {
            double h0 = heights[sx][samples/2];
            double h1 = heights[sx+1][samples/2];
            double t0 = Math.clamp((h0 - minH) / range, 0.0, 1.0);
            double t1 = Math.clamp((h1 - minH) / range, 0.0, 1.0);
            // x advances size / 40 pixels per sample, 3 at size 122, so the graph spans 117
            // pixels; non-finite samples were already stored as 0 by the caller.
            int x0 = px + sx * (size / samples);
            int y0 = py + (int)((1.0 - t0) * size);
            int x1 = px + (sx + 1) * (size / samples);
            int y1 = py + (int)((1.0 - t1) * size);
            drawLine(ex, x0, y0, x1, y1, 0xFF5BA4E6);
        }

        Font f = minecraft.font;
        ex.text(f, String.format("%.0f", maxH), px + 2, py + 2, TEXT_DIM);
        ex.text(f, String.format("%.0f", minH), px + 2, py + size - 8, TEXT_DIM);
    }

    /** Simple Bresenham line drawing (1px thick). */
    private void drawLine(GuiGraphicsExtractor ex, int x0, int y0, int x1, int y1, int color) {
        // Integer line stepping: err tracks the distance from the ideal line and decides whether
        // x, y or both step at each pixel, and both endpoints are plotted.
        int dx = Math.abs(x1-x0), dy = -Math.abs(y1-y0);
        int sx = x0 < x1 ? 1 : -1, sy = y0 < y1 ? 1 : -1;
        int err = dx + dy;
        while (true) {
            ex.fill(x0, y0, x0+1, y0+1, color);
            if (x0 == x1 && y0 == y1) break;
            int e2 = 2 * err;
            if (e2 >= dy) { err += dy; x0 += sx; }
            if (e2 <= dx) { err += dx; y0 += sy; }
        }
    }

    /** Map 0.0-1.0 height to a terrain-like color gradient ending in white. */
    private static int heightToColor(double t) {
        // A piecewise linear ramp over six bands, s being the position within a band: t = 0.5 lies
        // in the yellow-to-olive band with s = 1/3 and gives about (193, 190, 86), and t = 1 gives
        // white.
        if (t < 0.15) { // Deep blue to blue
            double s = t / 0.15; return rgb((int)(10+s*10), (int)(20+s*80), (int)(100+s*70));
        } else if (t < 0.30) { // Blue to cyan
            double s = (t-0.15)/0.15; return rgb((int)(20+s*40), (int)(100+s*80), (int)(170+s*30));
        } else if (t < 0.45) { // Cyan to yellow
            double s = (t-0.30)/0.15; return rgb((int)(60+s*180), (int)(180+s*40), (int)(200-s*100));
        } else if (t < 0.60) { // Yellow to olive
            double s = (t-0.45)/0.15; return rgb((int)(240-s*140), (int)(220-s*90), (int)(100-s*40));
        } else if (t < 0.80) { // Olive to rust
            double s = (t-0.60)/0.20; return rgb((int)(100+s*80), (int)(130-s*40), (int)(60-s*20));
        } else { // Rust to white
            double s = (t-0.80)/0.20; return rgb((int)(180+s*75), (int)(90+s*165), (int)(40+s*215));
        }
    }

    /**
     * Packs the channels into an opaque ARGB int; the clamps keep any channel that lands outside
     * 0..255 inside that range.
     */
    private static int rgb(int r, int g, int b) { return 0xFF000000 | (Math.clamp(r,0,255)<<16) | (Math.clamp(g,0,255)<<8) | Math.clamp(b,0,255); }

    // ═══════════════════════════════════════════════════════════════
    // DROPDOWNS
    // ═══════════════════════════════════════════════════════════════

    private void renderDropdown(GuiGraphicsExtractor ex, Font f, int mx, int my) {
        // The list hangs below its button, is at least 110 pixels wide and shows six rows at most;
        // the colour picker is drawn by its own method.
        if (openDropdown == null || openDropdown.equals("color")) return;
        List<String> items = getDropdownItems(openDropdown);
        String cur = getDropdownCurrent(openDropdown);
        Button btn = getDropdownButton(openDropdown);
        if (items.isEmpty() || btn == null) return;
        int dx = btn.getX(), dy = btn.getY() + btn.getHeight(), dw = Math.max(btn.getWidth(), 110), itemH = 16;
        int maxVis = Math.min(items.size(), DD_VISIBLE);
        int maxSc = Math.max(0, items.size() - maxVis);
        // Clamping here bounds the wheel scroll from mouseScrolled: 12 biomes with 6 visible allow
        // ddScroll 0..6.
        if (ddScroll > maxSc) ddScroll = maxSc;
        if (ddScroll < 0) ddScroll = 0;
        int dropH = maxVis * itemH;
        ex.fill(dx-1, dy-1, dx+dw+1, dy+dropH+2, BLUE_DIM);
        ex.fill(dx, dy, dx+dw, dy+dropH+1, BG_DD);
        int end = Math.min(items.size(), ddScroll + maxVis);
        for (int i = ddScroll; i < end; i++) {
            int iy = dy + 1 + (i - ddScroll) * itemH; String item = items.get(i);
            boolean sel = item.equals(cur);
            boolean hov = mx>=dx+1 && mx<=dx+dw-1 && my>=iy && my<=iy+itemH;
            // A fill of 0 is fully transparent, so rows neither selected nor hovered show the list
            // background.
            ex.fill(dx+1, iy, dx+dw-1, iy+itemH, sel ? BG_DD_SEL : (hov ? BG_DD_HOV : 0));
            if ("frame".equals(openDropdown)) {
                // Frame entries show the block's item icon when the block has one; entries are
                // parsed as registry identifiers.
                Block block = BuiltInRegistries.BLOCK.getValue(Identifier.parse(item));
                if (block != null && block.asItem() != Items.AIR)
                    ex.fakeItem(new ItemStack(block.asItem()), dx + 8, iy);
                ex.text(f, shortName(item), dx + 20, iy + 3, sel ? TEXT_ACC : TEXT_1);
            } else {
                ex.text(f, shortName(item), dx+5, iy+3, sel ? TEXT_ACC : TEXT_1);
            }
        }
        if (maxSc > 0) {
            // The thumb is the visible share of the list, at least 10 pixels: 96 * 6 / 12 = 48 for
            // the biome list.
            int sbX = dx+dw-3; float tH = Math.max(10, (float)dropH*maxVis/items.size());
            float tY = dy+1+(dropH-tH)*((float)ddScroll/maxSc);
            ex.fill(sbX, dy+1, sbX+2, dy+dropH+1, 0xFF101020); ex.fill(sbX, (int)tY, sbX+2, (int)(tY+tH), BLUE);
        }
    }

    // Color picker dropdown
    private static final int[] COLOR_PRESETS = {
        0x6B3FA0,0xFF4444,0x44FF44, 0x4444FF,0xFFFF44,0xFF44FF, 0x44FFFF,0xFF8844,0xFF4488,
        0x88FF44,0x44FF88,0x8844FF, 0xC0D8FF,0x6A9CFF,0x3F76E4, 0x2D1A3E,0xFF6B6B,0xFFB347,
        0x50C878,0x4A9EFF
    };

    /**
     * A 200 by 140 box at the card's left, below whichever swatch opened it;
     * handleColorPickerClick and mouseClicked recompute the same geometry, so all three must
     * change together.
     */
    private void renderColorPicker(GuiGraphicsExtractor ex, Font f, int mx, int my) {
        // Position below the swatch that was clicked (dimension or portal)
        int refY = activeDimColor >= 0 && activeDimColor < 4 && dimSwatchY[activeDimColor] > 0 ? dimSwatchY[activeDimColor] : colorSwatchY;
        // py is capped at panelY + 186 so the 140-pixel box ends inside the panel.
        int px = panelX + CONTENT_X, py = Math.min(refY + 14, panelY + PANEL_H - 22 - 120);
        int pw = 200, ph = 140;
        ex.fill(px-1,py-1,px+pw+1,py+ph+1,BLUE_DIM); ex.fill(px,py,px+pw,py+ph,BG_DD);
        ex.fill(px,py,px+pw,py+14,BG_CARD_HD); ex.text(f,"Pick Portal Color",px+4,py+2,TEXT_ACC);
        int cx = px+6, cy = py+18; int cols = 10;
        for (int i = 0; i < COLOR_PRESETS.length; i++) {
            // Twenty presets in rows of ten with an 18-pixel pitch: preset 13 sits in column 3 of
            // row 1.
            int swX = cx + (i%cols)*18, swY = cy + (i/cols)*18;
            ex.fill(swX,swY,swX+16,swY+16, 0xFF000000|(COLOR_PRESETS[i]&0x00FFFFFF));
            if (mx>=swX&&mx<=swX+16&&my>=swY&&my<=swY+16) ex.fill(swX-1,swY-1,swX+17,swY+17,0xFFFFFFFF);
        }
        // Recent colors row
        int rcy = cy + (COLOR_PRESETS.length/cols)*18 + 4;
        // Recent colours take one row 40 pixels below the presets' top: two preset rows of 18 plus
        // 4.
        if (!recentColors.isEmpty()) {
            ex.text(f,"Recent:",cx,rcy+2,TEXT_2);
            for (int i = 0; i < Math.min(recentColors.size(),10); i++) {
                int rsX = cx+42+i*18;
                ex.fill(rsX,rcy,rsX+16,rcy+16,0xFF000000|(recentColors.get(i)&0x00FFFFFF));
                if (mx>=rsX&&mx<=rsX+16&&my>=rcy&&my<=rcy+16) ex.fill(rsX-1,rcy-1,rsX+17,rcy+17,0xFFFFFFFF);
            }
        }
        // RGB display
        int ry = ph - 20;
        String rv,gv,bv;
        // The R, G and B shown are the live text of the fields the picker would write, not the
        // stored colour.
        if (activeDimColor >= 0 && activeDimColor < 4) {
            rv = switch(activeDimColor) { case 0->skyRField.getValue(); case 1->fogRField.getValue(); case 2->ambRField.getValue(); default->cloudRField.getValue(); };
            gv = switch(activeDimColor) { case 0->skyGField.getValue(); case 1->fogGField.getValue(); case 2->ambGField.getValue(); default->cloudGField.getValue(); };
            bv = switch(activeDimColor) { case 0->skyBField.getValue(); case 1->fogBField.getValue(); case 2->ambBField.getValue(); default->cloudBField.getValue(); };
        } else { rv=rField.getValue(); gv=gField.getValue(); bv=bField.getValue(); }
        ex.text(f,"R",px+4,py+ry+3,RED); ex.fill(px+16,py+ry,px+52,py+ry+16,BG_FIELD); ex.text(f,rv,px+18,py+ry+3,TEXT_1);
        ex.text(f,"G",px+56,py+ry+3,GREEN); ex.fill(px+68,py+ry,px+104,py+ry+16,BG_FIELD); ex.text(f,gv,px+70,py+ry+3,TEXT_1);
        ex.text(f,"B",px+108,py+ry+3,0xFF4488FF); ex.fill(px+120,py+ry,px+156,py+ry+16,BG_FIELD); ex.text(f,bv,px+122,py+ry+3,TEXT_1);
    }

    // ═══════════════════════════════════════════════════════════════
    // MANAGE TAB (inside the settings content area)
    // ═══════════════════════════════════════════════════════════════

    private void renderManageTab(GuiGraphicsExtractor ex, Font f, int mx, int my) {
        // Draws over the content card: a header with an Import button, a scrolling list of known
        // dimension ids with clone (C), export (E) and Del buttons, and a timed confirmation line.
        int x = panelX + CONTENT_X, y = panelY + CONTENT_Y + 24;
        int listW = CONTENT_W, rowH = 22, headerH = 14, listH = CONTENT_H - 24;
        ex.fill(x-1, y-1, x+listW+1, y+listH+1, BORDER);
        ex.fill(x, y, x+listW, y+headerH, BG_CARD_HD);
        ex.text(f, "Manage Dimensions", x+6, y+2, TEXT_ACC);

        // Import button
        int impX = x + listW - 50, impW = 44;
        // The Import hit box matches handleManageClick: 44 pixels wide, 50 from the right edge,
        // the full 14-pixel header height.
        boolean impHov = mx >= impX && mx <= impX+impW && my >= y && my <= y+headerH;
        ex.fill(impX, y+1, impX+impW, y+headerH-1, impHov ? BLUE : BLUE_DARK);
        ex.text(f, "Import", impX+4, y+2, TEXT_1);

        int listY = y + headerH + 2, availH = listH - headerH - 2;

        // With no known ids only a hint is drawn; the Import button above still works.
        if (knownDimensions.isEmpty()) {
            ex.text(f, "No dimensions yet. Create one in the Dimension tab.", x+8, listY+20, TEXT_DIM);
            return;
        }

        // 276 pixels of list / 22 per row = 12 visible rows; this scroll offset counts rows, not
        // pixels.
        int visibleRows = availH / rowH;
        int maxScroll = Math.max(0, knownDimensions.size() - visibleRows);
        if (manageScrollOffset > maxScroll) manageScrollOffset = maxScroll;
        if (manageScrollOffset < 0) manageScrollOffset = 0;
        // The three row buttons take 22 + 22 + 26 plus 8 pixels of gaps = 78 pixels at the right.
        int btnW = 22, delW = 26, btnsTotal = btnW*2+delW+8;

        for (int i = manageScrollOffset; i < Math.min(knownDimensions.size(), manageScrollOffset+visibleRows); i++) {
            int rowY = listY + (i - manageScrollOffset) * rowH;
            String dimId = knownDimensions.get(i);
            String fullId = "portals_dimensions:" + dimId;
            // The target may be stored as the bare id or with the portals_dimensions namespace, so
            // either form marks the row active.
            boolean isTarget = dimId.equals(settings.targetDimension()) || fullId.equals(settings.targetDimension());

            // The name area is 248 - 78 - 12 = 158 pixels; the name is cut to 114 pixels to leave
            // room for the active tag.
            int nameW = listW - btnsTotal - 12;
            boolean nameHov = mx >= x+4 && mx <= x+4+nameW && my >= rowY && my <= rowY+rowH;
            ex.fill(x+4, rowY, x+4+nameW, rowY+rowH, isTarget ? 0xFF1A3A5C : (nameHov ? BG_BTN_HOV : 0));
            if (isTarget) ex.fill(x+4, rowY, x+7, rowY+rowH, BLUE);
            String display = f.plainSubstrByWidth(dimId, nameW - 44);
            ex.text(f, display, x+12, rowY+4, isTarget ? TEXT_ACC : (nameHov ? TEXT_1 : TEXT_2));
            if (isTarget) ex.text(f, "active", x+nameW-40, rowY+4, TEXT_ACC);

            // Clone button
            int cloneX = x + listW - btnsTotal - 4;
            boolean cloneHov = mx >= cloneX && mx <= cloneX+btnW && my >= rowY+2 && my <= rowY+rowH-2;
            ex.fill(cloneX, rowY+2, cloneX+btnW, rowY+rowH-2, cloneHov ? 0xFF336644 : 0xFF224422);
            ex.text(f, "C", cloneX+(btnW-4)/2, rowY+4, GREEN);

            // Export button
            int expX = cloneX + btnW + 2;
            boolean expHov = mx >= expX && mx <= expX+btnW && my >= rowY+2 && my <= rowY+rowH-2;
            ex.fill(expX, rowY+2, expX+btnW, rowY+rowH-2, expHov ? 0xFF446688 : 0xFF334466);
            ex.text(f, "E", expX+(btnW-4)/2, rowY+4, TEXT_ACC);

            // Delete button
            int delX = expX + btnW + 2;
            boolean delHov = mx >= delX && mx <= delX+delW && my >= rowY+2 && my <= rowY+rowH-2;
            ex.fill(delX, rowY+2, delX+delW, rowY+rowH-2, delHov ? 0xDDCC3333 : 0xDD883333);
            ex.text(f, "Del", delX+(delW-f.width("Del"))/2, rowY+4, TEXT_1);
        }

        // Scrollbar
        if (maxScroll > 0) {
            int sbX = x + listW + 1;
            // The thumb is the visible share of all rows, at least 20 pixels.
            float tH = Math.max(20, (float)availH * availH / (knownDimensions.size()*rowH));
            float tY = listY + (availH-tH) * ((float)manageScrollOffset/maxScroll);
            ex.fill(sbX, listY, sbX+4, listY+availH, 0xFF101020);
            ex.fill(sbX+1, (int)tY, sbX+3, (int)(tY+tH), 0xFF5555AA);
        }

        // Confirmation
        if (confirmationText != null && System.currentTimeMillis() < confirmationExpireTime) {
            // The confirmation sits on the card's bottom strip and disappears once
            // confirmationExpireTime has passed.
            int ctY = y + listH - 12;
            ex.fill(x, ctY-2, x+listW, ctY+12, BG_DARK);
            ex.text(f, confirmationText, x+6, ctY, 0xFF88CCAA);
        }
    }

    // ═══════════════════════════════════════════════════════════════
    // INPUT HANDLING
    // ═══════════════════════════════════════════════════════════════

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean grabbed) {
        // Click routing runs in a fixed order: Save, sidebar tabs, the open colour picker, the open
        // dropdown list, section headers, colour swatches, formula history, slice buttons, the
        // manage tab, toggles, and finally the widgets through super. Floating layers such as the
        // dropdown list are tested before what lies under them, so a click on a list item does not
        // also reach a section header or widget drawn underneath it.
        double mx = event.x(), my = event.y();

        // Save button (always visible)
        int saveX = panelX + PANEL_W - 68, saveY = panelY + PANEL_H - 22;
        // Save reacts to any mouse button and writes the settings without closing the screen.
        if (mx>=saveX && mx<=saveX+56 && my>=saveY && my<=saveY+16) { saveSettings(); return true; }

        // Sidebar tabs
        int sx = panelX + SIDEBAR_X, sy = panelY + SIDEBAR_Y + 24;
        // Same 49-pixel pitch as the sidebar drawing; clicking the current tab still runs
        // switchTab and therefore saves.
        for (int t = 0; t < 3; t++) {
            int ty = sy + t * (TAB_H+3);
            if (mx>=sx && mx<=sx+SIDEBAR_W && my>=ty && my<=ty+TAB_H) { switchTab(t); return true; }
        }

        // Color picker (check before general dropdown to prevent fall-through)
        if ("color".equals(openDropdown)) {
            // A hit on a preset or recent swatch applies it; other clicks inside the picker box
            // are swallowed so nothing beneath reacts.
            if (handleColorPickerClick(mx, my)) return true;
            // Consume click inside picker area
            int refY = activeDimColor >= 0 && activeDimColor < 4 && dimSwatchY[activeDimColor] > 0 ? dimSwatchY[activeDimColor] : colorSwatchY;
            // Same position formula as renderColorPicker; clicks outside the box fall through and
            // the picker is closed near the end of routing.
            int pickerPx = panelX + CONTENT_X, pickerPy = Math.min(refY + 14, panelY + PANEL_H - 22 - 120);
            if (mx >= pickerPx && mx <= pickerPx + 200 && my >= pickerPy && my <= pickerPy + 140) return true;
        }

        // General dropdown list
        if (openDropdown != null && !openDropdown.equals("color")) {
            // A miss falls through, and the list is closed at the end of routing before super sees
            // the click.
            if (handleDropdownClick(mx, my)) return true;
        }

        // Section header collapse toggle (dimension tab)
        if (activeTab == 1) {
            for (int s = 0; s < 4; s++) {
                int hy = secY[s];
                // secY comes from the last frame; headers never drawn keep 0 and are skipped.
                if (hy>0 && mx>=panelX+CONTENT_X && mx<=panelX+CONTENT_X+CONTENT_W && my>=hy && my<=hy+14) {
                    dimSectionOpen[s] = !dimSectionOpen[s]; return true;
                }
            }
        }

        // Color swatch (portal color)
        if (activeTab == 0 && event.button() == 0 && mx>=colorSwatchX && mx<=colorSwatchX+14 && my>=colorSwatchY && my<=colorSwatchY+12) {
            // Marks the picker as editing the portal colour; a second click on the swatch closes
            // it through toggleDD.
            activeDimColor = -1; toggleDD("color"); return true;
        }
        // Dimension color swatches
        if (activeTab == 1 && event.button() == 0) {
            // Swatches hidden by a collapsed section have x 0 and are skipped.
            for (int di = 0; di < 4; di++) {
                if (dimSwatchX[di] > 0 && mx >= dimSwatchX[di] && mx <= dimSwatchX[di]+12 && my >= dimSwatchY[di] && my <= dimSwatchY[di]+10) {
                    activeDimColor = di; toggleDD("color"); return true;
                }
            }
        }

        // ── Formula UI ──
        // Formula history clicks
        if (activeTab==1 && event.button()==0) {
            List<String> history = FormulaHistory.getAll();
            for (int hi=0; hi<6; hi++) {
                // Skips chips not drawn in the last frame and slots past the current history
                // length.
                double[] r = formulaHistoryRects[hi]; if (r[0]<0) continue;
                if (hi>=history.size()) continue;
                if (mx>=r[0]&&mx<=r[0]+r[2]&&my>=r[1]&&my<=r[1]+r[3]) {
                    // Picking a history entry sets the field and dimConfig and primes
                    // lastFormulaText, so the next frame does not recompile it; the entry is taken
                    // as error-free.
                    formulaField.setValue(history.get(hi)); dimConfig.setFormula(history.get(hi)); formulaError=null; lastFormulaText=history.get(hi); formulaSliceY=dimConfig.getSeaLevel(); return true;
                }
            }
        }
        // Slice Y +/- buttons (same layout as the terrain preview)
        if (activeTab==1 && "MATH".equals(dimConfig.getTerrainType()) && formulaError==null && event.button()==0) {
            // Recomputes the terrain preview geometry from constants instead of reading it from
            // the render pass, so it must stay in step with extractRenderState and
            // renderFormulaPreview.
            int pvx = panelX+PREVIEW_X, pvy = panelY+CONTENT_Y+24, ppTop = pvy+4, ppH = Math.min(86, (CONTENT_H-24)/2-20);
            int fpTop = ppTop+16+ppH-2+32;
            int fpH = CONTENT_H - 24 - (fpTop - pvy) - 6;
            // With the default layout previewSize is min(122, 150 - 24) = 122, the same as the
            // drawn box.
            int previewPx = pvx+4, previewPy = fpTop+16; int previewSize = Math.min(122, fpH-8-16);
            if (previewSize >= 32) {
                int adjY = previewPy-11;
                // Each arrow moves the slice 8 blocks, capped at 320 going up.
                if (mx>=previewPx+previewSize-30 && mx<=previewPx+previewSize-16 && my>=adjY && my<=adjY+8) { formulaSliceY = Math.min(320, formulaSliceY+8); return true; }
                // Going down the slice stops at -64.
                if (mx>=previewPx+previewSize-14 && mx<=previewPx+previewSize && my>=adjY && my<=adjY+8) { formulaSliceY = Math.max(-64, formulaSliceY-8); return true; }
            }
        }
        // Manage tab
        if (activeTab == 2 && event.button() == 0) {
            // Manage-tab buttons react only to the left button.
            if (handleManageClick(mx, my)) return true;
        }

        // Toggles
        if (event.button() == 0 && handleToggleClick(mx, my)) return true;

        // Any click that gets this far closes an open list or picker, then vanilla widget handling
        // runs.
        if (openDropdown != null) { openDropdown = null; }
        return super.mouseClicked(event, grabbed);
    }

    /**
     * Ids match those passed to renderToggle: 0-2 shared rules, 3-8 terrain and atmosphere, 9-15
     * player and spawning rules, 16 caves, 17 custom spawn; unknown ids read as false.
     */
    private boolean getToggleState(int id) {
        return switch(id) { case 0->tDayNight; case 1->tMobs; case 2->tSounds;
            case 3->tOres; case 4->tStructs; case 5->tSmooth; case 6->tCeiling; case 7->tSkylight; case 8->tUltrawarm;
            case 9->tPvp; case 10->tFall; case 11->tFire; case 12->tRespawn; case 13->tKeepInv; case 14->tBeds; case 15->tNatSpawn;
            case 16->tCaves; case 17->tCustomSpawn;
            default->false; };
    }
    /**
     * Unknown ids change nothing.
     */
    private void setToggleState(int id, boolean v) {
        switch(id) { case 0->tDayNight=v; case 1->tMobs=v; case 2->tSounds=v;
            case 3->tOres=v; case 4->tStructs=v; case 5->tSmooth=v; case 6->tCeiling=v; case 7->tSkylight=v; case 8->tUltrawarm=v;
            case 9->tPvp=v; case 10->tFall=v; case 11->tFire=v; case 12->tRespawn=v; case 13->tKeepInv=v; case 14->tBeds=v; case 15->tNatSpawn=v;
            case 16->tCaves=v; case 17->tCustomSpawn=v; }
    }

    /**
     * Walks only the visible rows, using ddScroll as clamped by the last frame; a hit applies the
     * value and closes the list.
     */
    private boolean handleDropdownClick(double mx, double my) {
        List<String> items = getDropdownItems(openDropdown);
        Button btn = getDropdownButton(openDropdown);
        if (btn == null || items.isEmpty()) return false;
        int dx = btn.getX(), dy = btn.getY() + btn.getHeight(), dw = Math.max(btn.getWidth(), 110);
        int itemH = 16, end = Math.min(items.size(), ddScroll + DD_VISIBLE);
        for (int i = ddScroll; i < end; i++) {
            int iy = dy + 1 + (i - ddScroll) * itemH;
            if (mx>=dx+1 && mx<=dx+dw-1 && my>=iy && my<=iy+itemH) {
                applyDropdownSelection(openDropdown, items.get(i));
                openDropdown = null;
                return true;
            }
        }
        return false;
    }

    /**
     * Frame, particle and target land in settings only, surface, underground and fluid in
     * dimConfig only, and weather, terrain and biome in both; each choice also relabels its
     * button.
     */
    private void applyDropdownSelection(String id, String value) {
        switch (id) {
            case "frame" -> { settings=settings.withFrameBlock(value); frameBtn.setMessage(Component.literal("Frame: "+shortName(value))); }
            case "particle" -> { settings=settings.withParticleType(value); particleBtn.setMessage(Component.literal("Particle: "+shortName(value))); }
            case "weather" -> { dimConfig.setWeatherLock(value); settings=settings.withWeatherLock(value); weatherBtn.setMessage(Component.literal("Weather: "+value)); }
            case "target" -> { settings=settings.withTargetDimension(value); targetBtn.setMessage(Component.literal("Target: "+shortName(value))); }
            // Choosing a terrain re-runs switchTab(1), which saves, closes lists and resets the
            // scroll, so the MATH rows appear or vanish from a fresh layout.
            case "terrain" -> { dimConfig.setTerrainType(value); settings=settings.withTerrainType(value); terrainBtn.setMessage(Component.literal("Terrain: "+value)); switchTab(1); }
            case "biome" -> { dimConfig.setBiomeId(value); settings=settings.withBiomeId(value); biomeBtn.setMessage(Component.literal("Biome: "+shortName(value))); }
            case "surface" -> { dimConfig.setSurfaceBlock(value); surfaceBlockBtn.setMessage(Component.literal("Surface: "+shortName(value))); }
            case "underground" -> { dimConfig.setUndergroundBlock(value); undergroundBlockBtn.setMessage(Component.literal("Under: "+shortName(value))); }
            case "fluid" -> { dimConfig.setFluidBlock(value); fluidBlockBtn.setMessage(Component.literal("Fluid: "+shortName(value))); }
        }
    }

    private boolean handleColorPickerClick(double mx, double my) {
        // Same geometry as renderColorPicker, so the hit boxes line up with the drawn swatches.
        int refY = activeDimColor >= 0 && activeDimColor < 4 && dimSwatchY[activeDimColor] > 0 ? dimSwatchY[activeDimColor] : colorSwatchY;
        int px = panelX + CONTENT_X, py = Math.min(refY + 14, panelY + PANEL_H - 22 - 120); int cx = px+6, cy = py+18; int cols = 10;
        // Preset swatches
        for (int i = 0; i < COLOR_PRESETS.length; i++) {
            int swX = cx + (i%cols)*18, swY = cy + (i/cols)*18;
            if (mx>=swX&&mx<=swX+16&&my>=swY&&my<=swY+16) {
                applyPickedColor(COLOR_PRESETS[i]);
                return true;
            }
        }
        // Recent swatches
        int rcy = cy + (COLOR_PRESETS.length/cols)*18 + 4;
        for (int i = 0; i < Math.min(recentColors.size(),10); i++) {
            int rsX = cx+42+i*18;
            if (mx>=rsX&&mx<=rsX+16&&my>=rcy&&my<=rcy+16) {
                applyPickedColor(recentColors.get(i));
                return true;
            }
        }
        return false;
    }

    /**
     * Writes the chosen colour into the three fields of the active target, records it in
     * recentColors and closes the picker.
     */
    private void applyPickedColor(int c) {
        if (activeDimColor >= 0 && activeDimColor < 4) {
            EditBox[] dimFields = switch(activeDimColor) { case 0->new EditBox[]{skyRField,skyGField,skyBField}; case 1->new EditBox[]{fogRField,fogGField,fogBField}; case 2->new EditBox[]{ambRField,ambGField,ambBField}; default->new EditBox[]{cloudRField,cloudGField,cloudBField}; };
            dimFields[0].setValue(String.valueOf((c>>16)&0xFF)); dimFields[1].setValue(String.valueOf((c>>8)&0xFF)); dimFields[2].setValue(String.valueOf(c&0xFF));
            // The dimension path writes only the fields and relies on this sync to reach
            // dimConfig.
            syncDimConfigColors();
        } else {
            // The portal path updates settings at once as well as the fields.
            settings = settings.withPortalColor(c);
            rField.setValue(String.valueOf((c>>16)&0xFF)); gField.setValue(String.valueOf((c>>8)&0xFF)); bField.setValue(String.valueOf(c&0xFF));
        }
        // Newest first, no duplicates, at most 10: re-picking a colour already in the list leaves
        // its place unchanged, and an 11th new colour drops the oldest.
        if (!recentColors.contains(c)) {
            recentColors.add(0, c);
            if (recentColors.size() > 10) recentColors.remove(10);
        }
        openDropdown = null; activeDimColor = -1;
    }

    /**
     * Recomputes the list geometry of renderManageTab; the two must match, since clicks are tested
     * against the formulas, not against stored rectangles.
     */
    private boolean handleManageClick(double mx, double my) {
        int x = panelX + CONTENT_X, y = panelY + CONTENT_Y + 24;
        int listW = CONTENT_W, rowH = 22, headerH = 14;
        int listH = CONTENT_H - 24, listY = y + headerH + 2, availH = listH - headerH - 2;
        int btnW = 22, delW = 26, btnsTotal = btnW*2+delW+8;

        // Import button
        int visibleRows = availH/rowH;
        int impX = x + listW - 50, impW = 44;
        // Import sits in the header, so it works even when the list is empty.
        if (mx>=impX && mx<=impX+impW && my>=y && my<=y+headerH) { importDimensionFromClipboard(); return true; }

        // Within a row the buttons are tested before the name, so a click on C, E or Del never
        // also sets the target.
        for (int i = manageScrollOffset; i < Math.min(knownDimensions.size(), manageScrollOffset+visibleRows); i++) {
            int rowY = listY + (i - manageScrollOffset) * rowH;
            String dimId = knownDimensions.get(i);

            // Clone button
            int cloneX = x + listW - btnsTotal - 4;
            if (mx>=cloneX && mx<=cloneX+btnW && my>=rowY+2 && my<=rowY+rowH-2) { cloneDimension(dimId); return true; }

            // Export button
            int expX = cloneX + btnW + 2;
            if (mx>=expX && mx<=expX+btnW && my>=rowY+2 && my<=rowY+rowH-2) { exportDimension(dimId); return true; }

            // Delete button
            int delX = expX + btnW + 2;
            if (mx>=delX && mx<=delX+delW && my>=rowY+2 && my<=rowY+rowH-2) {
                // The entry is removed locally before the delete request is sent; returning right
                // after keeps the loop from reading shifted indices.
                knownDimensions.remove(i);
                ClientPlayNetworking.send(new ModNetworking.DeleteDimensionPayload(dimId));
                String fullId = "portals_dimensions:" + dimId;
                // Deleting the current target resets it to the overworld and saves at once, with a
                // 3-second note.
                if (dimId.equals(settings.targetDimension()) || fullId.equals(settings.targetDimension())) {
                    settings = settings.withTargetDimension("minecraft:overworld");
                    targetBtn.setMessage(Component.literal("Target: " + shortName("minecraft:overworld")));
                    saveSettings();
                    confirmationText = "Dimension deleted, target reset to overworld";
                    confirmationExpireTime = System.currentTimeMillis() + 3000;
                }
                return true;
            }

            // Click name to set as target
            int nameW = listW - btnsTotal - 12;
            // The name band reaches one pixel above and below the row; the target is stored as the
            // bare id.
            if (mx>=x+4 && mx<=x+4+nameW && my >= rowY-1 && my <= rowY+rowH+1) {
                settings = settings.withTargetDimension(dimId);
                targetBtn.setMessage(Component.literal("Target: " + shortName(dimId)));
                saveSettings(); confirmationText = "Target set to: " + dimId; confirmationExpireTime = System.currentTimeMillis() + 2500;
                return true;
            }
        }
        return false;
    }

    private void cloneDimension(String dimId) {
        // Clone and export need the config in the client cache; without it only a message is
        // shown.
        DimensionConfig source = ClientDimensionCache.getByPath(dimId);
        if (source == null) { confirmationText = "Cannot clone: config not found locally"; confirmationExpireTime = System.currentTimeMillis()+3000; return; }
        // Deep copy via JSON round-trip
        DimensionConfig clone = new Gson().fromJson(new Gson().toJson(source), DimensionConfig.class);
        // Find unique ID
        String newId = dimId + "_copy"; int n = 1;
        while (knownDimensions.contains(newId)) newId = dimId + "_copy" + ++n;
        // Suffixes avoid only ids in knownDimensions: foo becomes foo_copy, then foo_copy2,
        // foo_copy3 and so on, since n is pre-incremented from 1.
        clone.setId(newId);
        ClientPlayNetworking.send(new ModNetworking.CreateDimensionPayload(clone));
        confirmationText = "Cloned to: " + newId;
        confirmationExpireTime = System.currentTimeMillis()+3000;
    }

    private void exportDimension(String dimId) {
        DimensionConfig config = ClientDimensionCache.getByPath(dimId);
        if (config == null) { confirmationText = "Cannot export: config not found locally"; confirmationExpireTime = System.currentTimeMillis()+3000; return; }
        // Export writes pretty-printed Gson JSON, the form Import reads back.
        String json = new GsonBuilder().setPrettyPrinting().create().toJson(config);
        try {
            Minecraft.getInstance().keyboardHandler.setClipboard(json);
            confirmationText = "Exported " + dimId + " to clipboard";
            confirmationExpireTime = System.currentTimeMillis()+3000;
        } catch (Exception e) { confirmationText = "Clipboard copy failed"; confirmationExpireTime = System.currentTimeMillis()+3000; }
    }

    private void importDimensionFromClipboard() {
        try {
            String json = Minecraft.getInstance().keyboardHandler.getClipboard();
            if (json == null || json.isBlank()) { confirmationText="Clipboard is empty"; confirmationExpireTime=System.currentTimeMillis()+3000; return; }
            // Any parse failure lands in the catch below and shows the failure message.
            DimensionConfig imported = new Gson().fromJson(json, DimensionConfig.class);
            // JSON without an id is refused with its own message.
            if (imported.getId() == null || imported.getId().isEmpty()) { confirmationText="Invalid dimension JSON"; confirmationExpireTime=System.currentTimeMillis()+3000; return; }
            // A clashing id gets a numbered suffix: foo becomes foo_2, then foo_3.
            String id = imported.getId(); int n = 1;
            while (knownDimensions.contains(id)) id = imported.getId() + "_" + ++n;
            imported.setId(id);
            // The imported config is sent as a create request under the final id.
            ClientPlayNetworking.send(new ModNetworking.CreateDimensionPayload(imported));
            confirmationText = "Imported: " + id;
            confirmationExpireTime = System.currentTimeMillis()+3000;
        } catch (Exception e) { confirmationText="Failed to parse JSON from clipboard"; confirmationExpireTime=System.currentTimeMillis()+3000; }
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double scrollX, double scrollY) {
        // While the colour picker is open the wheel does nothing.
        if ("color".equals(openDropdown)) return true;
        // An open list scrolls one item per unit of scroll; renderDropdown clamps the result.
        if (openDropdown != null) { ddScroll -= (int)scrollY; return true; }
        // The Manage tab scrolls by whole rows, clamped in renderManageTab.
        if (activeTab == 2) { manageScrollOffset -= (int)scrollY; return true; }
        int clx = panelX + CONTENT_X, cly = panelY + CONTENT_Y + 24;
        // Inside the card each unit moves 16 pixels; the clamp happens on the next frame.
        if (mx >= clx && mx <= clx+CONTENT_W && my >= cly && my <= cly+CONTENT_H-24) { scrollOffset -= (int)scrollY * 16; return true; }
        return super.mouseScrolled(mx, my, scrollX, scrollY);
    }

    // ═══════════════════════════════════════════════════════════════
    // LIVE PREVIEW
    // ═══════════════════════════════════════════════════════════════

    private LighterSettings livePreviewSettings() {
        // Overlays the typed width, height and colour on the current settings with the same 1..20
        // clamp as saving: width 25 previews as 20, 0 as 1.
        try {
            String rv = rField.getValue(), gv = gField.getValue(), bv = bField.getValue();
            // Any empty channel field keeps the stored colour.
            int color = (rv.isEmpty() || gv.isEmpty() || bv.isEmpty()) ? settings.portalColor() : colorFromFields(rField, gField, bField);
            return settings.withPortalWidth(clamp(parseIntOrZero(widthField.getValue()),1,20))
                .withPortalHeight(clamp(parseIntOrZero(heightField.getValue()),1,20))
                .withPortalColor(color);
        } catch (Exception e) { return settings; }
    }

    /**
     * Drops the namespace: minecraft:stone gives stone, a value without a colon is kept, and null
     * gives none.
     */
    private String shortName(String s) { if(s==null) return "none"; int i=s.lastIndexOf(':'); return i>=0 ? s.substring(i+1) : s; }
    private String onOff(boolean v) { return v ? "ON" : "OFF"; }

    /**
     * Matches lower-cased message fragments in order and returns the first friendly text;
     * unmatched messages over 50 characters are cut to 47 plus three dots, so a 60-character
     * message shows as 50.
     */
    private String friendlyFormulaError(String tech) {
        if (tech == null) return "Unknown error";
        String t = tech.toLowerCase();
        if (t.contains("empty expression")) return "Formula is empty";
        if (t.contains("unexpected character")) return "Invalid character in formula";
        if (t.contains("unknown identifier") || t.contains("unknown function")) return "Unknown function or variable";
        if (t.contains("expected ')'")) return "Missing closing parenthesis \')\'";
        if (t.contains("unexpected token")) return "Formula syntax error";
        if (t.contains("division by zero") || t.contains("infinity")) return "Math error (division by zero?)";
        // Fallback: truncate overly technical messages
        if (tech.length() > 50) return tech.substring(0, Math.min(47, tech.length() - 3)) + "...";
        return tech;
    }

    // ── State ──
    private int manageScrollOffset;

    /**
     * Static, so the list is shared by every instance of this screen and outlives it; it holds
     * bare ids and feeds both the target dropdown and the Manage tab.
     */
    public static final List<String> knownDimensions = new ArrayList<>();
    /**
     * Message and expiry time, in epoch milliseconds, for the Manage tab's confirmation line.
     */
    private String confirmationText;
    private long confirmationExpireTime;

    // ── Save logic ──

    private void saveSettings() {
        // The with-chain runs as one expression, so an exception drops every field edit in it. The
        // toggles below are still synced and saved. parseIntOrZero turns unparseable text into 0
        // and parseFloatOrOne turns it into 1, so a width of "abc" saves as 1 after clamping. Spawn
        // coordinates are not clamped.
        try {
            settings = settings.withDisplayName(nameField.getValue())
                .withPortalWidth(clamp(parseIntOrZero(widthField.getValue()),1,20))
                .withPortalHeight(clamp(parseIntOrZero(heightField.getValue()),1,20))
                .withPortalColor(colorFromFields(rField, gField, bField))
                .withLightLevel(clamp(parseIntOrZero(lightField.getValue()),0,15))
                .withFixedTime(clamp(parseIntOrZero(timeField.getValue()),0,24000))
                .withCoordinateScale(clamp(parseFloatOrOne(scaleField.getValue()),0.03125F,64.0F))
                .withGravityMultiplier(clamp(parseFloatOrOne(gravityField.getValue()),0.1F,4.0F))
                .withSpawnX(parseIntOrZero(spawnXField.getValue()))
                .withSpawnY(parseIntOrZero(spawnYField.getValue()))
                .withSpawnZ(parseIntOrZero(spawnZField.getValue()));
        } catch (Exception ignored) {}
        // Toggles are applied even when the field chain above failed.
        syncToggleStateToConfig();
        // The stack is updated on the client and the same settings are sent to the server in a
        // save payload.
        CustomLighterItem.setSettings(stack, settings);
        ClientPlayNetworking.send(new ModNetworking.SaveSettingsPayload(settings));
    }

    private void syncToggleStateToConfig() {
        // Only day/night, mobs, sounds and custom spawn live in settings; the other toggles go to
        // dimConfig only, which this screen sends when a dimension is created.
        settings = settings.withDayNightCycle(tDayNight).withMobSpawning(tMobs).withAmbientSounds(tSounds);
        dimConfig.setDayNightCycle(tDayNight); dimConfig.setMobSpawning(tMobs); dimConfig.setAmbientSounds(tSounds);
        dimConfig.setOreGeneration(tOres); dimConfig.setStructureGeneration(tStructs);
        dimConfig.setSmoothTerrain(tSmooth); dimConfig.setHasCeiling(tCeiling);
        dimConfig.setHasSkylight(tSkylight); dimConfig.setUltrawarm(tUltrawarm);
        dimConfig.setPvp(tPvp); dimConfig.setFallDamage(tFall); dimConfig.setFireSpread(tFire);
        dimConfig.setRespawnAllowed(tRespawn); dimConfig.setKeepInventory(tKeepInv);
        dimConfig.setBedWorks(tBeds); dimConfig.setNaturalSpawning(tNatSpawn);
        dimConfig.setCaveGeneration(tCaves);
        settings = settings.withUseCustomSpawn(tCustomSpawn);
    }

    /**
     * Copies every Dimension-tab field into dimConfig with clamps; the setters run in order inside
     * one try, so an exception skips every step after it.
     */
    private void saveDimConfig() {
        try {
            dimConfig.setId(dimIdField.getValue().toLowerCase());
            dimConfig.setDisplayName(dimNameField.getValue());
            // Sea level is clamped to 0..320, and empty text saves as 0.
            dimConfig.setSeaLevel(clamp(parseIntOrZero(seaLevelField.getValue()), 0, 320));
            // An empty fog density parses as 1 and stays 1 after the 0..1 clamp.
            dimConfig.setFogDensity(clamp(parseFloatOrOne(fogDensityField.getValue()), 0f, 1f));
            dimConfig.setSkyColor(colorFromFields(skyRField, skyGField, skyBField));
            dimConfig.setFogColor(colorFromFields(fogRField, fogGField, fogBField));
            dimConfig.setAmbientLightColor(colorFromFields(ambRField, ambGField, ambBField));
            dimConfig.setCloudColor(colorFromFields(cloudRField, cloudGField, cloudBField));
            dimConfig.setLightLevel(clamp(parseIntOrZero(lightField.getValue()), 0, 15));
            dimConfig.setFormula(formulaField.getValue());
            // Cave density is clamped to 0.01..0.5, so an empty field, read as 1, saves as 0.5.
            dimConfig.setCaveDensity(clamp(parseFloatOrOne(caveDensityField.getValue()), 0.01f, 0.5f));
            dimConfig.setDayNightCycle(tDayNight); dimConfig.setMobSpawning(tMobs); dimConfig.setAmbientSounds(tSounds);
            dimConfig.setFixedTime(clamp(parseIntOrZero(timeField.getValue()), 0, 24000));
            dimConfig.setGravityMultiplier(clamp(parseFloatOrOne(gravityField.getValue()), 0.1f, 4.0f));
            dimConfig.setCoordinateScale(clamp(parseFloatOrOne(scaleField.getValue()), 0.03125f, 64f));
            // The formula is recorded in history each time this runs, whatever the terrain type.
            FormulaHistory.add(formulaField.getValue());
            syncToggleStateToConfig();
        } catch (Exception ignored) {}
    }

    /**
     * Each channel parses as an int, 0 for bad text, is clamped to 0..255 and packed as RGB
     * without alpha: 300, abc and -5 give 0xFF0000.
     */
    private int colorFromFields(EditBox r, EditBox g, EditBox b) {
        return (clamp(parseIntOrZero(r.getValue()),0,255)<<16) | (clamp(parseIntOrZero(g.getValue()),0,255)<<8) | clamp(parseIntOrZero(b.getValue()),0,255);
    }

    /**
     * Pushes settings back into the portal fields and the toggles after a paste, so a later save
     * keeps the pasted values.
     */
    private void refreshAll() {
        nameField.setValue(settings.displayName());
        widthField.setValue(String.valueOf(settings.portalWidth()));
        heightField.setValue(String.valueOf(settings.portalHeight()));
        rField.setValue(String.valueOf((settings.portalColor()>>16)&0xFF));
        gField.setValue(String.valueOf((settings.portalColor()>>8)&0xFF));
        bField.setValue(String.valueOf(settings.portalColor()&0xFF));
        shareCodeField.setValue(settings.generateShareCode());
        // The dimension id field follows the pasted target dimension, lower-cased.
        dimIdField.setValue(settings.targetDimension().toLowerCase());
        lightField.setValue(String.valueOf(settings.lightLevel()));
        gravityField.setValue(String.valueOf(settings.gravityMultiplier()));
        scaleField.setValue(String.valueOf(settings.coordinateScale()));
        timeField.setValue(String.valueOf(settings.fixedTime()));
        frameBtn.setMessage(Component.literal("Frame: "+shortName(settings.frameBlock())));
        particleBtn.setMessage(Component.literal("Particle: "+shortName(settings.particleType())));
        weatherBtn.setMessage(Component.literal("Weather: "+settings.weatherLock()));
        targetBtn.setMessage(Component.literal("Target: "+shortName(settings.targetDimension())));
        terrainBtn.setMessage(Component.literal("Terrain: "+settings.terrainType()));
        biomeBtn.setMessage(Component.literal("Biome: "+shortName(settings.biomeId())));
        orientationBtn.setMessage(Component.literal("Orient: "+settings.orientation().name()));
        spawnXField.setValue(String.valueOf(settings.spawnX()));
        spawnYField.setValue(String.valueOf(settings.spawnY()));
        spawnZField.setValue(String.valueOf(settings.spawnZ()));
        // Toggles reload last: day, mobs, sounds and custom spawn take the pasted values, the rest
        // come from dimConfig unchanged.
        readToggleState();
    }

    // ── Helpers ──

    private int parseIntOrZero(String s) { try { return Integer.parseInt(s); } catch (Exception e) { return 0; } }
    /**
     * parseFloatOrOne returns 1 for unparseable text, so an empty scale or gravity field saves as 1.0.
     */
    private float parseFloatOrOne(String s) { try { return Float.parseFloat(s); } catch (Exception e) { return 1; } }
    /**
     * Bounds are inclusive; both overloads return mn for values below it and mx for values above
     * it.
     */
    private int clamp(int v,int mn,int mx) { return Math.max(mn,Math.min(mx,v)); }
    private float clamp(float v,float mn,float mx) { return Math.max(mn,Math.min(mx,v)); }

    /**
     * Item lists per dropdown id; an unknown id gives an empty list, which makes the list code
     * draw and hit nothing.
     */
    private List<String> getDropdownItems(String id) {
        return switch (id) {
            // A new list is built on each call.
            case "frame" -> new ArrayList<>(PortalBuilderLogic.getValidFrameBlocks());
            case "particle" -> List.of("minecraft:portal","minecraft:end_chest","minecraft:enchant","minecraft:flame","minecraft:soul_fire_flame","minecraft:wax_off");
            case "weather" -> List.of("NONE","CLEAR","RAIN","THUNDER");
            case "target" -> {
                List<String> d = new ArrayList<>(); d.add("minecraft:overworld"); d.add("minecraft:the_nether"); d.add("minecraft:the_end");
                // Known dimensions follow the three vanilla ones as bare ids.
                for (String dim : knownDimensions) d.add(dim);
                yield d;
            }
            case "terrain" -> List.of("VOID","FLAT","NORMAL","AMPLIFIED","MATH");
            case "biome" -> List.of("minecraft:plains","minecraft:desert","minecraft:forest","minecraft:taiga",
                "minecraft:swamp","minecraft:jungle","minecraft:badlands","minecraft:savanna",
                "minecraft:snowy_plains","minecraft:dark_forest","minecraft:birch_forest","minecraft:mushroom_fields");
            case "surface" -> List.of("minecraft:grass_block","minecraft:sand","minecraft:red_sand","minecraft:stone",
                "minecraft:snow_block","minecraft:mycelium","minecraft:podzol","minecraft:netherrack","minecraft:end_stone",
                "minecraft:soul_sand");
            case "underground" -> List.of("minecraft:stone","minecraft:deepslate","minecraft:netherrack","minecraft:end_stone",
                "minecraft:sandstone","minecraft:basalt","minecraft:blackstone","minecraft:calcite","minecraft:tuff");
            case "fluid" -> List.of("minecraft:water","minecraft:lava","minecraft:air");
            default -> List.of();
        };
    }

    /**
     * Value the open list highlights; weather is read from dimConfig even when the list was opened
     * on the Portal tab.
     */
    private String getDropdownCurrent(String id) {
        return switch (id) {
            case "frame" -> settings.frameBlock();
            case "particle" -> settings.particleType();
            case "weather" -> dimConfig.getWeatherLock();
            case "target" -> settings.targetDimension();
            case "terrain" -> dimConfig.getTerrainType();
            case "biome" -> dimConfig.getBiomeId();
            case "surface" -> dimConfig.getSurfaceBlock();
            case "underground" -> dimConfig.getUndergroundBlock();
            case "fluid" -> dimConfig.getFluidBlock();
            default -> "";
        };
    }

    /**
     * Button the open list hangs under; null for ids without a list, which stops drawing and
     * hit-testing.
     */
    private Button getDropdownButton(String id) {
        return switch (id) {
            case "frame" -> frameBtn;
            case "particle" -> particleBtn;
            case "weather" -> weatherBtn;
            case "target" -> targetBtn;
            case "terrain" -> terrainBtn;
            case "biome" -> biomeBtn;
            case "surface" -> surfaceBlockBtn;
            case "underground" -> undergroundBlockBtn;
            case "fluid" -> fluidBlockBtn;
            default -> null;
        };
    }

    /** Sync live color fields from EditBoxes into dimConfig. */
    private void syncDimConfigColors() {
        // Runs every frame on the Dimension tab and after a colour is picked for a dimension
        // swatch.
        try {
            dimConfig.setSkyColor(colorFromFields(skyRField, skyGField, skyBField));
            dimConfig.setFogColor(colorFromFields(fogRField, fogGField, fogBField));
            dimConfig.setAmbientLightColor(colorFromFields(ambRField, ambGField, ambBField));
            dimConfig.setCloudColor(colorFromFields(cloudRField, cloudGField, cloudBField));
        } catch (Exception ignored) {}
    }

    /**
     * Closing saves the same way the Save button does.
     */
    @Override
    public void onClose() { saveSettings(); super.onClose(); }
    /**
     * Returning false keeps a single-player game running while this screen is open.
     */
    @Override
    public boolean isPauseScreen() { return false; }
}
