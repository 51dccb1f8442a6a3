package delicacy.system.bean;

/**
 * Workflow bean named by GenericWorkflowProcessor; nothing here reads a member of it yet.
 */
public class ProcessInformation {
}
