// Stand-in for the mail service of Parse Server (password reset mails): each mail is appended,
// one JSON line each, to the file given as options.file, and nothing is sent.
const fs = require('fs');

module.exports = (options) => {
  const record = (mail) => fs.appendFileSync(options.file, JSON.stringify(mail) + '\n');
  return {
    sendMail: async ({ to, subject, text }) => record({ to, subject, text }),
    sendPasswordResetEmail: async ({ link, appName, user }) =>
      record({ to: user.get('email'), subject: `Password reset for ${appName}`, link }),
    sendVerificationEmail: async ({ link, appName, user }) =>
      record({ to: user.get('email'), subject: `Verify your email for ${appName}`, link }),
  };
};
