package com.calvovan.api.request;

import com.calvovan.model.AttachmentsModel;

/**
 * One attachment of a PostGrievanceIssue body. It has the same shape as a grievance attachment
 * the server returns, so it reuses AttachmentsModel (which is Serializable, as
 * PostGrievanceIssue requires).
 */
public class Attachment extends AttachmentsModel {
}
