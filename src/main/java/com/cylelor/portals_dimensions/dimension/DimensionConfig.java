/*
 * Holds every setting for one custom dimension as a mutable bean whose no-argument constructor
 * fills in complete defaults. STREAM_CODEC sends a whole config over the network as one Gson JSON
 * string and rebuilds it on the other side. fromLighterSettings seeds a config from a
 * LighterSettings snapshot: it copies a subset of values and leaves the rest at the constructor
 * defaults. The getters and setters read and write the fields directly, with no validation.
 */
package com.cylelor.portals_dimensions.dimension;

import com.cylelor.portals_dimensions.LighterSettings;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/**
 * Gson reads and writes these private fields by reflection and uses the field names as JSON keys.
 * Renaming a field therefore changes the wire format, and both ends of the connection must agree
 * on the new name.
 */
public class DimensionConfig {
    private String id;

    private String displayName;
    private String terrainType;

    private String biomeId; // single biome
    private boolean mixedBiomes;
    /**
     * Only consulted together with mixedBiomes. It starts as an empty list rather than null, so
     * callers can add entries without a null check.
     */
    private List<String> biomeList;

    private int seaLevel;
    private String surfaceBlock; // block id
    private String undergroundBlock; // block id
    private boolean oreGeneration;
    private boolean structureGeneration;

    /**
     * Stored as plain text with no parsing here. Read as ordinary arithmetic, the default gives
     * 0*1*20+50 = 50 at x=0, z=0, and stays between 30 and 70 elsewhere.
     */
    private String formula;
    private boolean caveGeneration;
    private float caveDensity;

    private int skyColor;
    private int fogColor;
    private float fogDensity;
    /**
     * Colors are packed 0xRRGGBB ints; for example, the default sky color 0x6A9CFF splits into red
     * 106, green 156 and blue 255.
     */
    private int ambientLightColor; // RGB
    private boolean hasCeiling;
    private boolean hasSkylight;
    private boolean ultrawarm;

    private boolean dayNightCycle;
    private int fixedTime;

    private boolean mobSpawning;
    private boolean pvp;
    private boolean fallDamage;
    private boolean fireSpread;
    private boolean respawnAllowed;
    private boolean keepInventory;
    private boolean bedWorks;
    private boolean naturalSpawning;

    /**
     * A free-form string, like terrainType, rather than an enum, so any value is accepted and
     * stored unchecked.
     */
    private String weatherLock;
    private float gravityMultiplier;

    private float coordinateScale;
    private int lightLevel;

    private String particleType; // particle id
    private float particleIntensity;
    private boolean ambientSounds;

    private int waterColor; // RGB
    private String fluidBlock; // block id
    private int cloudColor; // RGB
    private boolean smoothTerrain;

    /**
     * Gson builds decoded objects through this no-argument constructor, so any key missing from
     * incoming JSON keeps the default set here. The id and displayName defaults are empty strings.
     */
    public DimensionConfig() {
        this.id = "";
        this.displayName = "";
        this.terrainType = "NORMAL";
        this.biomeId = "minecraft:plains";
        this.mixedBiomes = false;
        this.biomeList = new ArrayList<>();
        this.seaLevel = 63;
        this.surfaceBlock = "minecraft:grass_block";
        this.undergroundBlock = "minecraft:stone";
        this.oreGeneration = true;
        this.structureGeneration = true;
        this.formula = "sin(x/10)*cos(z/10)*20 + 50";
        this.caveGeneration = true;
        this.caveDensity = 0.12f;
        this.skyColor = 0x6A9CFF;
        this.fogColor = 0xC0D8FF;
        this.fogDensity = 0.5f;
        this.ambientLightColor = 0xFFFFFF;
        this.hasCeiling = false;
        this.hasSkylight = true;
        this.ultrawarm = false;
        this.dayNightCycle = true;
        this.fixedTime = 6000;
        this.mobSpawning = true;
        this.pvp = true;
        this.fallDamage = true;
        this.fireSpread = true;
        this.respawnAllowed = true;
        this.keepInventory = false;
        this.bedWorks = true;
        this.naturalSpawning = true;
        this.weatherLock = "NONE";
        this.gravityMultiplier = 1.0f;
        this.coordinateScale = 8.0f;
        this.lightLevel = 15;
        this.particleType = "minecraft:portal";
        this.particleIntensity = 0.5f;
        this.ambientSounds = true;
        this.waterColor = 0x3F76E4;
        this.fluidBlock = "minecraft:water";
        this.cloudColor = 0xFFFFFF;
        this.smoothTerrain = true;
    }

    /**
     * Runs the full default setup first, so only the id differs from a default-constructed config.
     */
    public DimensionConfig(String id) {
        this();
        this.id = id;
    }

    /**
     * Encode and decode are symmetric through JSON, so every non-transient field travels without
     * per-field code, and a newly added field is sent automatically. Decoding always yields a new
     * instance, so sender and receiver never share one object.
     */
    public static final StreamCodec<FriendlyByteBuf, DimensionConfig> STREAM_CODEC =
            new StreamCodec<FriendlyByteBuf, DimensionConfig>() {
                @Override
                public DimensionConfig decode(FriendlyByteBuf buf) {
                    // With no argument, readUtf applies the buffer's default maximum string
                    // length, which bounds the size of the encoded JSON, including a long biome
                    // list.
                    String json = buf.readUtf();
                    // Gson skips null fields when writing by default. A field that was null on the
                    // sender therefore arrives with its constructor default rather than null.
                    return new Gson().fromJson(json, DimensionConfig.class);
                }

                @Override
                public void encode(FriendlyByteBuf buf, DimensionConfig config) {
                    // A null config is written as the JSON text "null", which decode turns back
                    // into null.
                    buf.writeUtf(new Gson().toJson(config));
                }
            };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String v) {
        this.displayName = v;
    }

    public String getTerrainType() {
        return terrainType;
    }

    public void setTerrainType(String v) {
        this.terrainType = v;
    }

    public String getBiomeId() {
        return biomeId;
    }

    public void setBiomeId(String v) {
        this.biomeId = v;
    }

    public boolean isMixedBiomes() {
        return mixedBiomes;
    }

    public void setMixedBiomes(boolean v) {
        this.mixedBiomes = v;
    }

    /**
     * Returns the live list, so changes made through it alter this config directly.
     */
    public List<String> getBiomeList() {
        return biomeList;
    }

    /**
     * Stores the given reference as-is; later changes to the caller's list show up here. A null
     * argument replaces the empty default list with null.
     */
    public void setBiomeList(List<String> v) {
        this.biomeList = v;
    }

    public int getSeaLevel() {
        return seaLevel;
    }

    /**
     * No range check; any int is stored and sent as given.
     */
    public void setSeaLevel(int v) {
        this.seaLevel = v;
    }

    public String getSurfaceBlock() {
        return surfaceBlock;
    }

    public void setSurfaceBlock(String v) {
        this.surfaceBlock = v;
    }

    public String getUndergroundBlock() {
        return undergroundBlock;
    }

    public void setUndergroundBlock(String v) {
        this.undergroundBlock = v;
    }

    public boolean isOreGeneration() {
        return oreGeneration;
    }

    public void setOreGeneration(boolean v) {
        this.oreGeneration = v;
    }

    public boolean isStructureGeneration() {
        return structureGeneration;
    }

    public void setStructureGeneration(boolean v) {
        this.structureGeneration = v;
    }

    public String getFormula() {
        return formula;
    }

    public void setFormula(String v) {
        this.formula = v;
    }

    public boolean isCaveGeneration() {
        return caveGeneration;
    }

    public void setCaveGeneration(boolean v) {
        this.caveGeneration = v;
    }

    public float getCaveDensity() {
        return caveDensity;
    }

    /**
     * The density is stored unclamped, so values outside 0 to 1 pass through unchanged.
     */
    public void setCaveDensity(float v) {
        this.caveDensity = v;
    }

    public int getSkyColor() {
        return skyColor;
    }

    public void setSkyColor(int v) {
        this.skyColor = v;
    }

    public int getFogColor() {
        return fogColor;
    }

    public void setFogColor(int v) {
        this.fogColor = v;
    }

    public float getFogDensity() {
        return fogDensity;
    }

    public void setFogDensity(float v) {
        this.fogDensity = v;
    }

    public int getAmbientLightColor() {
        return ambientLightColor;
    }

    public void setAmbientLightColor(int v) {
        this.ambientLightColor = v;
    }

    public boolean isHasCeiling() {
        return hasCeiling;
    }

    public void setHasCeiling(boolean v) {
        this.hasCeiling = v;
    }

    public boolean isHasSkylight() {
        return hasSkylight;
    }

    public void setHasSkylight(boolean v) {
        this.hasSkylight = v;
    }

    public boolean isUltrawarm() {
        return ultrawarm;
    }

    public void setUltrawarm(boolean v) {
        this.ultrawarm = v;
    }

    public boolean isDayNightCycle() {
        return dayNightCycle;
    }

    public void setDayNightCycle(boolean v) {
        this.dayNightCycle = v;
    }

    public int getFixedTime() {
        return fixedTime;
    }

    /**
     * Stored even while dayNightCycle is true, so both values always travel together.
     */
    public void setFixedTime(int v) {
        this.fixedTime = v;
    }

    public boolean isMobSpawning() {
        return mobSpawning;
    }

    public void setMobSpawning(boolean v) {
        this.mobSpawning = v;
    }

    public boolean isPvp() {
        return pvp;
    }

    public void setPvp(boolean v) {
        this.pvp = v;
    }

    public boolean isFallDamage() {
        return fallDamage;
    }

    public void setFallDamage(boolean v) {
        this.fallDamage = v;
    }

    public boolean isFireSpread() {
        return fireSpread;
    }

    public void setFireSpread(boolean v) {
        this.fireSpread = v;
    }

    public boolean isRespawnAllowed() {
        return respawnAllowed;
    }

    public void setRespawnAllowed(boolean v) {
        this.respawnAllowed = v;
    }

    public boolean isKeepInventory() {
        return keepInventory;
    }

    public void setKeepInventory(boolean v) {
        this.keepInventory = v;
    }

    public boolean isBedWorks() {
        return bedWorks;
    }

    public void setBedWorks(boolean v) {
        this.bedWorks = v;
    }

    public boolean isNaturalSpawning() {
        return naturalSpawning;
    }

    public void setNaturalSpawning(boolean v) {
        this.naturalSpawning = v;
    }

    public String getWeatherLock() {
        return weatherLock;
    }

    public void setWeatherLock(String v) {
        this.weatherLock = v;
    }

    public float getGravityMultiplier() {
        return gravityMultiplier;
    }

    /**
     * Accepts zero or negative multipliers without complaint; callers must enforce any limits they
     * need.
     */
    public void setGravityMultiplier(float v) {
        this.gravityMultiplier = v;
    }

    public float getCoordinateScale() {
        return coordinateScale;
    }

    public void setCoordinateScale(float v) {
        this.coordinateScale = v;
    }

    public int getLightLevel() {
        return lightLevel;
    }

    /**
     * The default of 15 is set in the constructor, but this setter does no clamping.
     */
    public void setLightLevel(int v) {
        this.lightLevel = v;
    }

    public String getParticleType() {
        return particleType;
    }

    public void setParticleType(String v) {
        this.particleType = v;
    }

    public float getParticleIntensity() {
        return particleIntensity;
    }

    public void setParticleIntensity(float v) {
        this.particleIntensity = v;
    }

    public boolean isAmbientSounds() {
        return ambientSounds;
    }

    public void setAmbientSounds(boolean v) {
        this.ambientSounds = v;
    }

    public int getWaterColor() {
        return waterColor;
    }

    public void setWaterColor(int v) {
        this.waterColor = v;
    }

    public String getFluidBlock() {
        return fluidBlock;
    }

    public void setFluidBlock(String v) {
        this.fluidBlock = v;
    }

    public int getCloudColor() {
        return cloudColor;
    }

    /**
     * The int is stored unmasked, so bits above the low 24 are kept and serialized.
     */
    public void setCloudColor(int v) {
        this.cloudColor = v;
    }

    public boolean isSmoothTerrain() {
        return smoothTerrain;
    }

    public void setSmoothTerrain(boolean v) {
        this.smoothTerrain = v;
    }

    /** Creates a DimensionConfig pre-filled from a LighterSettings snapshot. */
    public static DimensionConfig fromLighterSettings(LighterSettings s, String dimensionId) {
        // Starting from the id constructor means every field not copied below keeps its default.
        // For example, seaLevel stays 63, surfaceBlock stays grass_block and formula stays the
        // sine expression.
        DimensionConfig c = new DimensionConfig(dimensionId);
        c.setDisplayName(s.displayName());
        c.setTerrainType(s.terrainType());
        c.setBiomeId(s.biomeId());
        c.setMixedBiomes(s.mixedBiomes());
        // Copies the list so that later edits to this config do not reach the snapshot's list. A
        // null biomeList makes the ArrayList constructor throw NullPointerException.
        c.setBiomeList(new ArrayList<>(s.biomeList()));
        // The four colors are copied as packed ints with no conversion, so the snapshot must use
        // the same 0xRRGGBB layout.
        c.setSkyColor(s.skyColor());
        c.setFogColor(s.fogColor());
        c.setAmbientLightColor(s.ambientLightColor());
        c.setWaterColor(s.waterColor());
        c.setLightLevel(s.lightLevel());
        c.setGravityMultiplier(s.gravityMultiplier());
        c.setDayNightCycle(s.dayNightCycle());
        c.setFixedTime(s.fixedTime());
        c.setMobSpawning(s.mobSpawning());
        // Copied unchanged; a snapshot value replaces the 8.0 default even when it is zero.
        c.setCoordinateScale(s.coordinateScale());
        c.setParticleType(s.particleType());
        c.setParticleIntensity(s.particleIntensity());
        c.setWeatherLock(s.weatherLock());
        c.setAmbientSounds(s.ambientSounds());
        // Cave, ore, structure, fog density, PVP, fall damage, fire spread, respawn, inventory,
        // bed, natural spawning, fluid, cloud and smooth-terrain settings are not copied, so they
        // keep their constructor defaults.
        return c;
    }
}
