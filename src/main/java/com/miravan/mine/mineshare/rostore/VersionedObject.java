/*
 * Wraps a value with its key and version, converting between the stored bytes and a typed object
 * through one shared Jackson mapper. Byte arrays pass through unchanged in both directions, while
 * other types go through JSON. The static block adds Coordinate map-key handling to that mapper
 * before any conversion runs. Conversion failures are logged and yield null rather than throwing.
 */
package com.miravan.mine.mineshare.rostore;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.KeyDeserializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.miravan.mine.mineshare.entity.primitives.Axis;
import com.miravan.mine.mineshare.entity.primitives.Coordinate;

import java.io.IOException;
import java.util.Arrays;

import org.bukkit.Bukkit;

public class VersionedObject<T> {
  /**
   * Shared by every instance and both conversion directions, so its configuration applies to reads
   * and writes alike.
   */
  private static final ObjectMapper objectMapper = new ObjectMapper();
  static {
    // Unknown fields and unknown enum constants are tolerated, so data written by a newer version
    // still loads, with unknown enum values becoming null.
    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    objectMapper.configure(DeserializationFeature.FAIL_ON_MISSING_EXTERNAL_TYPE_ID_PROPERTY, false);
    objectMapper.enable(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL);
    // Coordinate map keys are written as the axis values joined by ':'
    SimpleModule module = new SimpleModule();
    module.addKeyDeserializer(
        Coordinate.class,
        new KeyDeserializer() {
          public Coordinate deserializeKey(String key, DeserializationContext ctxt) throws IOException {
            // Each part is picked by the axis's index(), so "4:-7" gives the axis with index 1 the
            // value -7; a non-numeric part makes parseInt throw.
            String[] parts = key.split(":");
            return new Coordinate(axis -> {
              return Integer.parseInt(parts[axis.index()]);
            });
          }
        });

    module.addKeySerializer(
        Coordinate.class,
        new JsonSerializer<Coordinate>() {
          @Override
          public void serialize(Coordinate value, JsonGenerator gen, SerializerProvider serializers)
              throws IOException {
            StringBuilder builder = new StringBuilder();
            Arrays.stream(Axis.values())
                .forEach(
                    axis -> {
                      // Adds a separator only after the first value, so axis values 4 and -7
                      // become "4:-7" with no leading colon.
                      if (builder.length() != 0) {
                        builder.append(":");
                      }
                      builder.append(value.axis(axis));
                    });
            gen.writeFieldName(builder.toString());
          }
        });
    objectMapper.registerModule(module);
  }

  /**
   * Raw form for callers that want the stored bytes kept as they are.
   */
  public static final VersionedObject<byte[]> convert(Key key, byte[] value, Long version) {
    return convert(key, byte[].class, value, version);
  }

  public static final <T> VersionedObject<T> convert(Key key, Class<T> tClass, byte[] value, Long version) {
    try {
      // The raw bytes are wrapped without parsing, so any byte content is accepted for this type.
      if (byte[].class.equals(tClass)) return new VersionedObject<>(key, (T) value, version);
      return new VersionedObject<>(key, objectMapper.readValue(value, tClass), version);
    } catch (IOException e) {
      Bukkit.getServer().getLogger().info("Error transforming key " + key + " to object: " + e.getMessage());
      // Callers must handle a null result, which stands for bytes that would not parse into
      // tClass.
      return null;
    }
  }

  private final Long version;
  private final Key key;
  private final T object;

  public VersionedObject(Key key, T object, Long version) {
    this.key = key;
    this.version = version;
    this.object = object;
  }

  public Key getKey() {
    return this.key;
  }

  /**
   * Uses the runtime class of the held object, which may be a subclass of T.
   */
  public Class<T> getObjectClass() {
    return (Class<T>) this.object.getClass();
  }

  public Long getVersion() {
    return version;
  }

  public byte[] getObjectData() {
    try {
      // Mirrors convert: byte arrays are returned as they are instead of being written as JSON.
      if (byte[].class.equals(object.getClass())) return (byte[]) object;
      return objectMapper.writeValueAsBytes(object);
    } catch (JsonProcessingException e) {
      Bukkit.getServer().getLogger().info("Error transforming object for key " + key + ": " + e.getMessage());
      // A null result stands for an object that could not be written as JSON.
      return null;
    }
  }

  public T getObject() {
    return object;
  }

  @Override
  public String toString() {
    return "VersionedObject{"
        + "version="
        + version
        + ", key="
        + key
        + ", object="
        + object
        + '}';
  }
}
