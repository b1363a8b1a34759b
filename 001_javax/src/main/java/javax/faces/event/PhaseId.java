package javax.faces.event;

/**
 * The phases are compared by identity, so each phase exists exactly once.
 */
public enum PhaseId
{
	ANY_PHASE,
	UPDATE_MODEL_VALUES,
	INVOKE_APPLICATION,
	RENDER_RESPONSE
}
