package br.lanvevo.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.File;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reflexão usada pelo ORM (SqlUtils/Session): fields persistidos e conversão field <-> coluna.
 */
public class ReflectionUtil {

    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<Class<?>, List<Field>>();

    /**
     * Fields persistidos da classe e das superclasses (as da superclasse primeiro), já acessíveis.
     * Ficam de fora os static, transient, sintéticos e os anotados com @Ignore.
     */
    public static List<Field> getFields(Class<?> cls) {
        List<Field> list = FIELDS.get(cls);
        if (list == null) {
            List<Class<?>> hierarchy = new ArrayList<Class<?>>();
            for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
                hierarchy.add(0, c);
            }
            list = new ArrayList<Field>();
            for (Class<?> c : hierarchy) {
                for (Field f : c.getDeclaredFields()) {
                    int mod = f.getModifiers();
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic() || f.isAnnotationPresent(Ignore.class)) {
                        continue;
                    }
                    f.setAccessible(true);
                    list.add(f);
                }
            }
            list = Collections.unmodifiableList(list);
            FIELDS.put(cls, list);
        }
        return list;
    }

    public static boolean isAnnotationPresent(Field field, Class<? extends Annotation> annotation) {
        return field.isAnnotationPresent(annotation);
    }

    public static boolean isStatic(Field field) {
        return Modifier.isStatic(field.getModifiers());
    }

    public static boolean isClassOf(Class<?> cls, Class<?> superCls) {
        return cls != null && superCls.isAssignableFrom(cls);
    }

    public static boolean hasField(Class<?> cls, String fieldName) {
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                c.getDeclaredField(fieldName);
                return true;
            } catch (NoSuchFieldException e) {
                // tenta na superclasse
            }
        }
        return false;
    }

    /**
     * Coloca o valor do field em values, na coluna SqlUtils.toSQLName(field). Tipos sem coluna
     * (QueryBuilder.getColumnType null) são ignorados. Entity é gravada pelo seu id (ou pelo id
     * mapeado em entitiesMap). O id nulo não entra, e o autoincrement gera um novo.
     */
    public static void setFieldValue(ContentValues values, Field field, Object entity, Map<Object, Long> entitiesMap) {
        Class<?> type = field.getType();
        if (QueryBuilder.getColumnType(type) == null) {
            return;
        }
        Object value;
        try {
            field.setAccessible(true);
            value = field.get(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }

        boolean id = "id".equalsIgnoreCase(field.getName());
        // Mesma chave que SqlUtils/Session usam para o id, para não duplicar a coluna no insert.
        String column = id ? "id" : SqlUtils.toSQLName(field);
        if (value == null) {
            if (!id) {
                values.putNull(column);
            }
        } else if (value instanceof Entity) {
            Entity e = (Entity) value;
            Long relId = e.getId();
            if (relId == null && entitiesMap != null) {
                relId = entitiesMap.get(e);
            }
            values.put(column, relId);
        } else if (value instanceof String) {
            values.put(column, (String) value);
        } else if (value instanceof Long) {
            values.put(column, (Long) value);
        } else if (value instanceof Integer) {
            values.put(column, (Integer) value);
        } else if (value instanceof Boolean) {
            values.put(column, (Boolean) value ? 1 : 0);
        } else if (value instanceof Double) {
            values.put(column, (Double) value);
        } else if (value instanceof Float) {
            values.put(column, (Float) value);
        } else if (value instanceof Short) {
            values.put(column, (Short) value);
        } else if (value instanceof Byte) {
            values.put(column, (Byte) value);
        } else if (value instanceof Date) {
            values.put(column, ((Date) value).getTime());
        } else if (value instanceof File) {
            values.put(column, ((File) value).getAbsolutePath());
        }
    }

    /**
     * Lê a coluna SqlUtils.toSQLName(field) do cursor para o field. Coluna ausente deixa o field
     * como está; NULL vira null (primitivos ficam com o valor padrão).
     */
    public static void setFieldValueFromCursor(Cursor cursor, Field field, Object entity) {
        Class<?> type = field.getType();
        if (QueryBuilder.getColumnType(type) == null || Entity.class.isAssignableFrom(type)) {
            return;
        }
        int idx = getColumnIndex(cursor, SqlUtils.toSQLName(field));
        if (idx < 0) {
            return;
        }
        Object value = null;
        if (!cursor.isNull(idx)) {
            if (type == String.class) {
                value = cursor.getString(idx);
            } else if (type == long.class || type == Long.class) {
                value = cursor.getLong(idx);
            } else if (type == int.class || type == Integer.class) {
                value = cursor.getInt(idx);
            } else if (type == boolean.class || type == Boolean.class) {
                String s = cursor.getString(idx);
                value = "1".equals(s) || "true".equalsIgnoreCase(s);
            } else if (type == double.class || type == Double.class) {
                value = cursor.getDouble(idx);
            } else if (type == float.class || type == Float.class) {
                value = cursor.getFloat(idx);
            } else if (type == short.class || type == Short.class) {
                value = cursor.getShort(idx);
            } else if (type == byte.class || type == Byte.class) {
                value = (byte) cursor.getInt(idx);
            } else if (type == Date.class) {
                value = new Date(cursor.getLong(idx));
            } else if (type == File.class) {
                value = new File(cursor.getString(idx));
            }
        }
        if (value == null && type.isPrimitive()) {
            return;
        }
        try {
            field.setAccessible(true);
            field.set(entity, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * SQLiteCursor.getColumnIndex diferencia maiúsculas; o SQLite não.
     */
    private static int getColumnIndex(Cursor cursor, String column) {
        int idx = cursor.getColumnIndex(column);
        if (idx < 0) {
            String[] names = cursor.getColumnNames();
            for (int i = 0; i < names.length; i++) {
                if (names[i].equalsIgnoreCase(column)) {
                    return i;
                }
            }
        }
        return idx;
    }
}
