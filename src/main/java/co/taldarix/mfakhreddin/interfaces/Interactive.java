/*
 * Base type for objects that are both drawn and physically simulated.
 */
package co.taldarix.mfakhreddin.interfaces;

public abstract class Interactive implements Renderable, PhysicObj {
}
