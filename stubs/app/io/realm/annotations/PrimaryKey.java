// Stand-in for Realm's io.realm.annotations.PrimaryKey: marks the field that keeps one object per
// value in the in-memory store (kept at run time so the store can read it).
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
