/*
 * Five plain constants, with no fields or methods of their own.
 */
package jp.cysara.engine.android;

/**
 * State of the GL loop. The UI thread sets Paused or Finished and waits until the GL thread has
 * acted on it and set Idle.
 */
enum RenderState
{
	Initialized,
	Running,
	Paused,
	Finished,
	Idle
}
