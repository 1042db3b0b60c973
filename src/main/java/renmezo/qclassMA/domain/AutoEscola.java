package renmezo.qclassMA.domain;

/**
 * Driving school an agenda belongs to.
 */
public class AutoEscola {
}
