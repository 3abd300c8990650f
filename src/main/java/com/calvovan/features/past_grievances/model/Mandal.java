package com.calvovan.features.past_grievances.model;

/**
 * The mandal of a grievance's village on the detail screens. It is the same mandal object as
 * com.calvovan.model.Mandal, reused here under the name this package's Village expects.
 */
public class Mandal extends com.calvovan.model.Mandal {
}
