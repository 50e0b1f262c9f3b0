/*
 * Four constants naming steps on a regen buffer: create, regenerate, copy, draw.
 */
package jApp;

public enum PerformanceKey {
	
	CREATE_REGEN_BUFFER,

	REGENERATE_BUFFER,

	COPY_REGEN_BUFFER,

	DRAW_REGEN_BUFFER,

}
