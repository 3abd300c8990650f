package com.calvovan.features.past_grievances.model;

import com.calvovan.model.Category;

/**
 * The category shown on a grievance's detail screen (translation and image). It is the same
 * category object as com.calvovan.model.Category, reused under the name these screens use.
 */
public class PastGrievanceCategoryModel extends Category {
}
