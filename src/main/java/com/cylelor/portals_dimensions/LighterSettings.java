/*
 * Holds every setting of a portal lighter as one immutable record and turns it to and from text in
 * three ways: a string-based Codec for saved data, a StreamCodec for network buffers, and a Base64
 * share code. All three go through one shared Gson, so the JSON keys are the record's component
 * names. CODEC and fromShareCode read through fromJson, which lays the read object over defaults()
 * so that absent keys keep their default values. STREAM_CODEC instead parses the JSON straight
 * into the record. Changes are made through the with* methods, each of which returns a new record
 * that differs in one component.
 */
package com.cylelor.portals_dimensions;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;

import java.util.Base64;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/**
 * The component order here is the argument order that defaults() and every with* method pass
 * positionally. Adding, removing or reordering a component means editing all of those calls. Two
 * neighbouring components of the same type, such as spawnX and spawnY, can be swapped by mistake
 * without any compile error.
 */
public record LighterSettings(
    int portalWidth,
    int portalHeight,
    Orientation orientation,
    String frameBlock,
    int portalColor,
    String displayName,
    String targetDimension,
    String terrainType,
    String biomeId,
    boolean mixedBiomes,
    List<String> biomeList,
    int ambientLightColor,
    int fogColor,
    int lightLevel,
    float gravityMultiplier,
    boolean dayNightCycle,
    int fixedTime,
    boolean mobSpawning,
    float coordinateScale,
    String particleType,
    float particleIntensity,
    int skyColor,
    String weatherLock,
    boolean ambientSounds,
    int waterColor,
    int spawnX,
    int spawnY,
    int spawnZ,
    boolean useCustomSpawn
) {
    /**
     * Gson instances may be shared across threads, so this one static instance serves every encode
     * and decode below. With its default settings, each JSON key is named after a record
     * component.
     */
    private static final Gson GSON = new Gson();

    /**
     * Gson writes an Orientation as its constant name, for example "VERTICAL", and reads it back
     * by that name.
     */
    public enum Orientation {
        VERTICAL, HORIZONTAL
    }

    /**
     * Persists the settings as a single JSON string wrapped in Codec.STRING rather than as a
     * structured map, so the saved form is whatever GSON.toJson yields for the whole record.
     * Decoding goes through fromJson, so a malformed string makes Gson throw from inside the
     * mapping function.
     */
    public static final Codec<LighterSettings> CODEC = Codec.STRING.xmap(
        json -> {
            // Only a null result, as from the JSON literal null, falls back to defaults(). Keys a
            // partial object lacks keep their defaults() values.
            LighterSettings settings = fromJson(json);
            return settings != null ? settings : defaults();
        },
        GSON::toJson
    );

    /**
     * Sends the whole record as one UTF string holding its JSON; nothing else marks the format, so
     * the reading side must be this same codec. Unlike CODEC, the read side parses the JSON
     * straight into the record without laying it over defaults().
     */
    public static final StreamCodec<FriendlyByteBuf, LighterSettings> STREAM_CODEC = StreamCodec.of(
        (buf, settings) -> buf.writeUtf(GSON.toJson(settings)),
        buf -> {
            // GSON.fromJson returns null for the JSON literal null, and the next line turns that
            // into defaults(), so a successful read from this codec never yields null.
            LighterSettings settings = GSON.fromJson(buf.readUtf(), LighterSettings.class);
            return settings != null ? settings : defaults();
        }
    );

    /**
     * Reads the JSON over defaults(), so keys it lacks, as in JSON written before a component
     * existed, keep their default values. The literal null gives null.
     */
    private static LighterSettings fromJson(String json) {
        // Parsing into a JsonObject first, instead of into the record, lets the merge below see
        // which keys the text actually had. Text that is not valid JSON, or that is a JSON array
        // or bare value, makes Gson throw here.
        JsonObject read = GSON.fromJson(json, JsonObject.class);
        if (read == null) return null;
        // Serialising defaults() gives an object with a key for every component, which is the base
        // that the read keys overwrite.
        JsonObject merged = GSON.toJsonTree(defaults()).getAsJsonObject();
        // JsonObject.add replaces any member that already has the same key, so each key from the
        // read text wins over its default. For example, {"portalWidth":7} yields a merged object
        // with portalWidth 7 and portalHeight 5 taken from defaults(). Keys that match no
        // component are copied in as well.
        read.asMap().forEach(merged::add);
        // Because the record is built from the merged tree, the read text needs to carry only the
        // keys whose values differ from the defaults.
        return GSON.fromJson(merged, LighterSettings.class);
    }

    /**
     * Returns a fresh record on each call; its values are the ones that fromJson and the decoders
     * fall back to. They are listed positionally in component order, for instance a 4 by 5
     * VERTICAL portal with frameBlock minecraft:obsidian, targetDimension minecraft:overworld and
     * an empty, immutable biomeList.
     */
    public static LighterSettings defaults() {
        return new LighterSettings(
            4, 5, Orientation.VERTICAL, "minecraft:obsidian", -9748576, "Portal Lighter",
            "minecraft:overworld", "NORMAL", "minecraft:plains", false, List.of(),
            0xFFFFFF, 0xC0D8FF, 15, 1.0f, true, 6000, true,
            8.0f, "minecraft:portal", 0.5f, 0x6A9CFF, "NONE",
            true, 0x3F76E4, 0, 64, 0, false
        );
    }

    /**
     * Every with* method rebuilds the whole record through the canonical constructor and swaps in
     * val at one position, leaving this instance unchanged. For example,
     * defaults().withPortalWidth(6) equals defaults() except that portalWidth is 6. None of these
     * methods checks ranges, so any value, including a negative int, is stored as given. Chaining
     * them, as in withSpawnX(10).withSpawnY(70), builds one intermediate record per call.
     */
    public LighterSettings withPortalWidth(int val) { return new LighterSettings(val, portalHeight, orientation, frameBlock, portalColor, displayName, targetDimension, terrainType, biomeId, mixedBiomes, biomeList, ambientLightColor, fogColor, lightLevel, gravityMultiplier, dayNightCycle, fixedTime, mobSpawning, coordinateScale, particleType, particleIntensity, skyColor, weatherLock, ambientSounds, waterColor, spawnX, spawnY, spawnZ, useCustomSpawn); }
    public LighterSettings withPortalHeight(int val) { return new LighterSettings(portalWidth, val, orientation, frameBlock, portalColor, displayName, targetDimension, terrainType, biomeId, mixedBiomes, biomeList, ambientLightColor, fogColor, lightLevel, gravityMultiplier, dayNightCycle, fixedTime, mobSpawning, coordinateScale, particleType, particleIntensity, skyColor, weatherLock, ambientSounds, waterColor, spawnX, spawnY, spawnZ, useCustomSpawn); }
    public LighterSettings withOrientation(Orientation val) { return new LighterSettings(portalWidth, portalHeight, val, frameBlock, portalColor, displayName, targetDimension, terrainType, biomeId, mixedBiomes, biomeList, ambientLightColor, fogColor, lightLevel, gravityMultiplier, dayNightCycle, fixedTime, mobSpawning, coordinateScale, particleType, particleIntensity, skyColor, weatherLock, ambientSounds, waterColor, spawnX, spawnY, spawnZ, useCustomSpawn); }
    public LighterSettings withFrameBlock(String val) { return new LighterSettings(portalWidth, portalHeight, orientation, val, portalColor, displayName, targetDimension, terrainType, biomeId, mixedBiomes, biomeList, ambientLightColor, fogColor, lightLevel, gravityMultiplier, dayNightCycle, fixedTime, mobSpawning, coordinateScale, particleType, particleIntensity, skyColor, weatherLock, ambientSounds, waterColor, spawnX, spawnY, spawnZ, useCustomSpawn); }
    public LighterSettings withPortalColor(int val) { return new LighterSettings(portalWidth, portalHeight, orientation, frameBlock, val, displayName, targetDimension, terrainType, biomeId, mixedBiomes, biomeList, ambientLightColor, fogColor, lightLevel, gravityMultiplier, dayNightCycle, fixedTime, mobSpawning, coordinateScale, particleType, particleIntensity, skyColor, weatherLock, ambientSounds, waterColor, spawnX, spawnY, spawnZ, useCustomSpawn); }
    public LighterSettings withDisplayName(String val) { return new LighterSettings(portalWidth, portalHeight, orientation, frameBlock, portalColor, val, targetDimension, terrainType, biomeId, mixedBiomes, biomeList, ambientLightColor, fogColor, lightLevel, gravityMultiplier, dayNightCycle, fixedTime, mobSpawning, coordinateScale, particleType, particleIntensity, skyColor, weatherLock, ambientSounds, waterColor, spawnX, spawnY, spawnZ, useCustomSpawn); }
    public LighterSettings withTargetDimension(String val) { return new LighterSettings(portalWidth, portalHeight, orientation, frameBlock, portalColor, displayName, val, terrainType, biomeId, mixedBiomes, biomeList, ambientLightColor, fogColor, lightLevel, gravityMultiplier, dayNightCycle, fixedTime, mobSpawning, coordinateScale, particleType, particleIntensity, skyColor, weatherLock, ambientSounds, waterColor, spawnX, spawnY, spawnZ, useCustomSpawn); }
    public LighterSettings withTerrainType(String val) { return new LighterSettings(portalWidth, portalHeight, orientation, frameBlock, portalColor, displayName, targetDimension, val, biomeId, mixedBiomes, biomeList, ambientLightColor, fogColor, lightLevel, gravityMultiplier, dayNightCycle, fixedTime, mobSpawning, coordinateScale, particleType, particleIntensity, skyColor, weatherLock, ambientSounds, waterColor, spawnX, spawnY, spawnZ, useCustomSpawn); }
    public LighterSettings withBiomeId(String val) { return new LighterSettings(portalWidth, portalHeight, orientation, frameBlock, portalColor, displayName, targetDimension, terrainType, val, mixedBiomes, biomeList, ambientLightColor, fogColor, lightLevel, gravityMultiplier, dayNightCycle, fixedTime, mobSpawning, coordinateScale, particleType, particleIntensity, skyColor, weatherLock, ambientSounds, waterColor, spawnX, spawnY, spawnZ, useCustomSpawn); }
    public LighterSettings withMixedBiomes(boolean val) { return new LighterSettings(portalWidth, portalHeight, orientation, frameBlock, portalColor, displayName, targetDimension, terrainType, biomeId, val, biomeList, ambientLightColor, fogColor, lightLevel, gravityMultiplier, dayNightCycle, fixedTime, mobSpawning, coordinateScale, particleType, particleIntensity, skyColor, weatherLock, ambientSounds, waterColor, spawnX, spawnY, spawnZ, useCustomSpawn); }
    /**
     * The list reference is stored as given, with no copy, because the record declares no
     * constructor of its own. The record therefore reflects any later change to a mutable list
     * passed here.
     */
    public LighterSettings withBiomeList(List<String> val) { return new LighterSettings(portalWidth, portalHeight, orientation, frameBlock, portalColor, displayName, targetDimension, terrainType, biomeId, mixedBiomes, val, ambientLightColor, fogColor, lightLevel, gravityMultiplier, dayNightCycle, fixedTime, mobSpawning, coordinateScale, particleType, particleIntensity, skyColor, weatherLock, ambientSounds, waterColor, spawnX, spawnY, spawnZ, useCustomSpawn); }
    public LighterSettings withAmbientLightColor(int val) { return new LighterSettings(portalWidth, portalHeight, orientation, frameBlock, portalColor, displayName, targetDimension, terrainType, biomeId, mixedBiomes, biomeList, val, fogColor, lightLevel, gravityMultiplier, dayNightCycle, fixedTime, mobSpawning, coordinateScale, particleType, particleIntensity, skyColor, weatherLock, ambientSounds, waterColor, spawnX, spawnY, spawnZ, useCustomSpawn); }
    public LighterSettings withFogColor(int val) { return new LighterSettings(portalWidth, portalHeight, orientation, frameBlock, portalColor, displayName, targetDimension, terrainType, biomeId, mixedBiomes, biomeList, ambientLightColor, val, lightLevel, gravityMultiplier, dayNightCycle, fixedTime, mobSpawning, coordinateScale, particleType, particleIntensity, skyColor, weatherLock, ambientSounds, waterColor, spawnX, spawnY, spawnZ, useCustomSpawn); }
    public LighterSettings withLightLevel(int val) { return new LighterSettings(portalWidth, portalHeight, orientation, frameBlock, portalColor, displayName, targetDimension, terrainType, biomeId, mixedBiomes, biomeList, ambientLightColor, fogColor, val, gravityMultiplier, dayNightCycle, fixedTime, mobSpawning, coordinateScale, particleType, particleIntensity, skyColor, weatherLock, ambientSounds, waterColor, spawnX, spawnY, spawnZ, useCustomSpawn); }
    public LighterSettings withGravityMultiplier(float val) { return new LighterSettings(portalWidth, portalHeight, orientation, frameBlock, portalColor, displayName, targetDimension, terrainType, biomeId, mixedBiomes, biomeList, ambientLightColor, fogColor, lightLevel, val, dayNightCycle, fixedTime, mobSpawning, coordinateScale, particleType, particleIntensity, skyColor, weatherLock, ambientSounds, waterColor, spawnX, spawnY, spawnZ, useCustomSpawn); }
    public LighterSettings withDayNightCycle(boolean val) { return new LighterSettings(portalWidth, portalHeight, orientation, frameBlock, portalColor, displayName, targetDimension, terrainType, biomeId, mixedBiomes, biomeList, ambientLightColor, fogColor, lightLevel, gravityMultiplier, val, fixedTime, mobSpawning, coordinateScale, particleType, particleIntensity, skyColor, weatherLock, ambientSounds, waterColor, spawnX, spawnY, spawnZ, useCustomSpawn); }
    public LighterSettings withFixedTime(int val) { return new LighterSettings(portalWidth, portalHeight, orientation, frameBlock, portalColor, displayName, targetDimension, terrainType, biomeId, mixedBiomes, biomeList, ambientLightColor, fogColor, lightLevel, gravityMultiplier, dayNightCycle, val, mobSpawning, coordinateScale, particleType, particleIntensity, skyColor, weatherLock, ambientSounds, waterColor, spawnX, spawnY, spawnZ, useCustomSpawn); }
    public LighterSettings withMobSpawning(boolean val) { return new LighterSettings(portalWidth, portalHeight, orientation, frameBlock, portalColor, displayName, targetDimension, terrainType, biomeId, mixedBiomes, biomeList, ambientLightColor, fogColor, lightLevel, gravityMultiplier, dayNightCycle, fixedTime, val, coordinateScale, particleType, particleIntensity, skyColor, weatherLock, ambientSounds, waterColor, spawnX, spawnY, spawnZ, useCustomSpawn); }
    public LighterSettings withCoordinateScale(float val) { return new LighterSettings(portalWidth, portalHeight, orientation, frameBlock, portalColor, displayName, targetDimension, terrainType, biomeId, mixedBiomes, biomeList, ambientLightColor, fogColor, lightLevel, gravityMultiplier, dayNightCycle, fixedTime, mobSpawning, val, particleType, particleIntensity, skyColor, weatherLock, ambientSounds, waterColor, spawnX, spawnY, spawnZ, useCustomSpawn); }
    public LighterSettings withParticleType(String val) { return new LighterSettings(portalWidth, portalHeight, orientation, frameBlock, portalColor, displayName, targetDimension, terrainType, biomeId, mixedBiomes, biomeList, ambientLightColor, fogColor, lightLevel, gravityMultiplier, dayNightCycle, fixedTime, mobSpawning, coordinateScale, val, particleIntensity, skyColor, weatherLock, ambientSounds, waterColor, spawnX, spawnY, spawnZ, useCustomSpawn); }
    public LighterSettings withParticleIntensity(float val) { return new LighterSettings(portalWidth, portalHeight, orientation, frameBlock, portalColor, displayName, targetDimension, terrainType, biomeId, mixedBiomes, biomeList, ambientLightColor, fogColor, lightLevel, gravityMultiplier, dayNightCycle, fixedTime, mobSpawning, coordinateScale, particleType, val, skyColor, weatherLock, ambientSounds, waterColor, spawnX, spawnY, spawnZ, useCustomSpawn); }
    public LighterSettings withSkyColor(int val) { return new LighterSettings(portalWidth, portalHeight, orientation, frameBlock, portalColor, displayName, targetDimension, terrainType, biomeId, mixedBiomes, biomeList, ambientLightColor, fogColor, lightLevel, gravityMultiplier, dayNightCycle, fixedTime, mobSpawning, coordinateScale, particleType, particleIntensity, val, weatherLock, ambientSounds, waterColor, spawnX, spawnY, spawnZ, useCustomSpawn); }
    public LighterSettings withWeatherLock(String val) { return new LighterSettings(portalWidth, portalHeight, orientation, frameBlock, portalColor, displayName, targetDimension, terrainType, biomeId, mixedBiomes, biomeList, ambientLightColor, fogColor, lightLevel, gravityMultiplier, dayNightCycle, fixedTime, mobSpawning, coordinateScale, particleType, particleIntensity, skyColor, val, ambientSounds, waterColor, spawnX, spawnY, spawnZ, useCustomSpawn); }
    public LighterSettings withAmbientSounds(boolean val) { return new LighterSettings(portalWidth, portalHeight, orientation, frameBlock, portalColor, displayName, targetDimension, terrainType, biomeId, mixedBiomes, biomeList, ambientLightColor, fogColor, lightLevel, gravityMultiplier, dayNightCycle, fixedTime, mobSpawning, coordinateScale, particleType, particleIntensity, skyColor, weatherLock, val, waterColor, spawnX, spawnY, spawnZ, useCustomSpawn); }
    public LighterSettings withWaterColor(int val) { return new LighterSettings(portalWidth, portalHeight, orientation, frameBlock, portalColor, displayName, targetDimension, terrainType, biomeId, mixedBiomes, biomeList, ambientLightColor, fogColor, lightLevel, gravityMultiplier, dayNightCycle, fixedTime, mobSpawning, coordinateScale, particleType, particleIntensity, skyColor, weatherLock, ambientSounds, val, spawnX, spawnY, spawnZ, useCustomSpawn); }
    public LighterSettings withSpawnX(int val) { return new LighterSettings(portalWidth, portalHeight, orientation, frameBlock, portalColor, displayName, targetDimension, terrainType, biomeId, mixedBiomes, biomeList, ambientLightColor, fogColor, lightLevel, gravityMultiplier, dayNightCycle, fixedTime, mobSpawning, coordinateScale, particleType, particleIntensity, skyColor, weatherLock, ambientSounds, waterColor, val, spawnY, spawnZ, useCustomSpawn); }
    public LighterSettings withSpawnY(int val) { return new LighterSettings(portalWidth, portalHeight, orientation, frameBlock, portalColor, displayName, targetDimension, terrainType, biomeId, mixedBiomes, biomeList, ambientLightColor, fogColor, lightLevel, gravityMultiplier, dayNightCycle, fixedTime, mobSpawning, coordinateScale, particleType, particleIntensity, skyColor, weatherLock, ambientSounds, waterColor, spawnX, val, spawnZ, useCustomSpawn); }
    public LighterSettings withSpawnZ(int val) { return new LighterSettings(portalWidth, portalHeight, orientation, frameBlock, portalColor, displayName, targetDimension, terrainType, biomeId, mixedBiomes, biomeList, ambientLightColor, fogColor, lightLevel, gravityMultiplier, dayNightCycle, fixedTime, mobSpawning, coordinateScale, particleType, particleIntensity, skyColor, weatherLock, ambientSounds, waterColor, spawnX, spawnY, val, useCustomSpawn); }
    public LighterSettings withUseCustomSpawn(boolean val) { return new LighterSettings(portalWidth, portalHeight, orientation, frameBlock, portalColor, displayName, targetDimension, terrainType, biomeId, mixedBiomes, biomeList, ambientLightColor, fogColor, lightLevel, gravityMultiplier, dayNightCycle, fixedTime, mobSpawning, coordinateScale, particleType, particleIntensity, skyColor, weatherLock, ambientSounds, waterColor, spawnX, spawnY, spawnZ, val); }

    /**
     * Produces a portable text form of the settings. The record's JSON is turned into bytes with
     * the platform default charset and then into standard padded Base64. Any exception is
     * swallowed and returns the empty string, which callers must treat as no code.
     */
    public String generateShareCode() {
        try {
            // Gson writes every component, including those still at their default value, so the
            // code carries the full settings and not only the changed ones.
            String json = GSON.toJson(this);
            return Base64.getEncoder().encodeToString(json.getBytes());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Reverses generateShareCode: Base64 text back to bytes, bytes to a String in the platform
     * default charset, then fromJson, so a code that lacks some keys still gets default values for
     * them. Invalid Base64, a null code, malformed JSON or any other exception returns null, and
     * so does a code whose JSON is the literal null. Callers must check for null.
     */
    public static LighterSettings fromShareCode(String code) {
        try {
            String json = new String(Base64.getDecoder().decode(code));
            return fromJson(json);
        } catch (Exception e) {
            return null;
        }
    }
}
