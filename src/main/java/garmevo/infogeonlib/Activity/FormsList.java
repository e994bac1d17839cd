package garmevo.infogeonlib.Activity;

/**
 * Only the type of an unused field in LandingHomeFragmentRedesign.
 */
public class FormsList {
}
