/*
 * SLight subtype for ambient lights that adds no fields or behaviour.
 */
package ht.svbase.render;

public class SAmbientLight extends SLight {
}
